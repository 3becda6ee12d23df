package app.download.task;

/**
 * Hears one attachment download, by its object id: started, size known, progress, stopped,
 * completed, failed, or no room left to store it.
 */
public interface DownloadEntry {

    void onStart(String objectId);

    void onSizeKnown(String objectId, int fileSize);

    void onProgress(String objectId, int downloadedSize, int fileSize);

    void onStop(String objectId);

    void onComplete(String objectId);

    void onError(String objectId, Exception error);

    void onStorageFull(String objectId);
}
