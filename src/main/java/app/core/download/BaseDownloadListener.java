package app.core.download;

import android.content.Context;

/**
 * Follows one book download; every event does nothing unless a subclass overrides it.
 * confirmTraffic is asked before a download over mobile data may go on (true by default).
 * As a {@link DownloadCallback} it hears the download service: its start, progress, completion
 * and errors reach the methods below.
 */
public abstract class BaseDownloadListener implements DownloadCallback {

    public void onStart(String taskId) {
    }

    public void onResume(String taskId) {
    }

    /** Bytes done of total; speed in bytes per second. */
    public void onProgress(String taskId, long current, long total, long speed) {
    }

    public void onSuccess(String taskId) {
    }

    public void onFailed(String taskId) {
    }

    public void onError(String taskId, Throwable t) {
    }

    public boolean confirmTraffic(String taskId, Context context, long current, long total) {
        return true;
    }

    @Override
    public void onProgress(long current, long total, int percent, String id) {
        onProgress(id, current, total, 0);
    }

    @Override
    public void onComplete(String id, String path) {
        onSuccess(id);
    }

    @Override
    public boolean beforeStart(String id, Context context, long current, long total) {
        return confirmTraffic(id, context, current, total);
    }
}
