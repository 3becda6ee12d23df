package app.media;

/**
 * Progress of an upload: bytes written so far, the total, and whether the upload is done.
 */
public interface ProgressListener {
    void onProgress(long written, long contentLength, boolean done);
}
