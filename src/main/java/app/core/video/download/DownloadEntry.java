package app.core.video.download;

/**
 * Hears the download of one video, by its id: file size, progress, completed, failed, rejected,
 * cancelled or paused.
 */
public interface DownloadEntry {

    void onFileSize(String videoId, int fileSize);

    void onProgress(String videoId, int currentSize, int totalSize);

    void onComplete(String videoId);

    void onError(String videoId, Exception e);

    void onRejected(String videoId);

    void onCancel(String videoId);

    void onPause(String videoId);
}
