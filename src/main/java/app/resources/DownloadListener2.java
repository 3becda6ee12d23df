package app.resources;

import android.content.Context;

/**
 * Progress callbacks of downloads and uploads. Callers speak several dialects of it (task events,
 * short download events, upload events); every callback is optional, so an implementation
 * overrides only the ones of its dialect. DownloadManager sends both download dialects.
 */
public interface DownloadListener2 {
    // --- task dialect (DownloadManager tasks) ---
    default void onTaskReady(String id) {}
    default void onTaskProgress(long receivedBytes, long totalBytes, int fileType, String id) {}
    default void onTaskFinished(String id, String path) {}
    default void onTaskError(String id) {}
    default void onTaskPaused(String id) {}
    default void onTaskRemoved(String id) {}

    // --- download dialect ---
    default void onInit() {}
    default void onPrepare() {}
    default boolean beforeStart(String id, Context context, long current, long total) { return true; }
    default boolean onBeforeDownload(String id, Context context, long current, long total) { return true; }
    default void onStart(String id) {}
    default void onStarted(String id) {}
    default void onWaiting(String id) {}
    default void onProgress(long current, long total, int percent, String id) {}
    default void onProgress(String id, long current, long total, long speed) {}
    default void onPause(String id) {}
    default void onPaused(String id) {}
    default void onComplete(String id) {}
    default void onComplete(String id, String path) {}
    default void onCompleted(String id) {}
    default void onFinish(String id, String path) {}
    default void onError(String id) {}
    default void onError(String id, Throwable error) {}
    default void onFailed(String id) {}
    default void onFailed(String id, Throwable error) {}
    default void onCancel(String id) {}
    default void onCancelled(String id) {}

    // --- upload dialect ---
    default void onUploadStatusChanged(String id, int status) {}
    default void onUploadProgress(String id, long current, long total) {}
    default void onUploadSuccess(String id, int code, String response) {}
    default void onUploadFailed(String id, Throwable error, int code) {}
    default void onUploadStopped(String id, int code) {}
}
