package app.download.task;

import java.io.File;

import app.dalnetia.download.Callback;

/**
 * Downloads one file (url) into a directory under a file name; start begins the transfer, cancel
 * stops it. A screen can also follow it through a DownloadListener.
 */
public interface Downloader {

    void setUrl(String url);

    void setFileName(String fileName);

    void setDirectory(String directory);

    /** The same as setDirectory: the folder the file is saved into. */
    void setSavePath(String path);

    void setListener(DownloadListener listener);

    void start(Callback callback);

    void cancel();

    interface DownloadListener {
        void onStart();

        void onProgress(long progress, long total);

        void onSuccess(File file);

        void onError(String message);
    }
}
