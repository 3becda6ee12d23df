package common.core.download.task;

/**
 * Hears one download, by its key: started, size known, progress, cancelled, completed, failed, or
 * no space left to store it.
 */
public interface DownloadEntry {

    void onStart(String key);

    void onSizeKnown(String key, int fileSize);

    void onProgress(String key, int downloadedSize, int fileSize);

    void onCancel(String key);

    void onComplete(String key);

    void onError(String key, Exception error);

    void onNoSpace(String key);
}
