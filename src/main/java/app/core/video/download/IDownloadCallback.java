package app.core.video.download;

import android.os.Binder;

import com.elnoren.video.database.SSVideoLocalVideoBean;

/**
 * What a screen bound to the video download service (FileDownloadService) can ask of it: start,
 * stop or delete a video's download and listen to it.
 */
public interface IDownloadCallback {
    void startDownload(SSVideoLocalVideoBean video, DownloadEntry downloadListener);

    void stopDownload(SSVideoLocalVideoBean video);

    void addDownloadListener(String videoId, DownloadEntry downloadListener);

    void removeDownloadListener(String videoId, DownloadEntry downloadListener);

    void deleteVideo(SSVideoLocalVideoBean video);

    boolean isDownloading(String videoId);

    /** The binder the service hands to the screens bound to it (in the same process). */
    abstract class Stub extends Binder implements IDownloadCallback {
    }
}
