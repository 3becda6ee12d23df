/*
 * Receives upload progress as bytes sent, total bytes and a done flag.
 */
package cloud.belrafen.upload;

public interface ProgressListener {
    void onProgress(long currentBytes, long totalBytes, boolean done);
}
