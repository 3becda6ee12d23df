package reader.bitmap;

import com.liulishuo.okdownload.DownloadTask;

/**
 * Progress and end of a font download; the task's tag is the font's position in the list.
 */
public interface FontDownloadCallback {
    void onProgress(DownloadTask task, int percent);

    void onPaused(DownloadTask task);

    void onError(DownloadTask task);

    void onCanceled(DownloadTask task);

    void onCompleted(DownloadTask task);
}
