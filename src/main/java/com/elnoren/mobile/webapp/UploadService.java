/*
 * Bound service that owns one TaskManager, created in onCreate, and hands clients an UploadBinder
 * whose methods forward to TaskManager. Only upload goes through the instance created here; the
 * other binder methods call TaskManager statics keyed by task tag. onDestroy cancels all tasks
 * when the service ends.
 */
package com.elnoren.mobile.webapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.resources.DownloadListener2;
import app.capture.task.TaskManager;

import java.io.File;
import java.util.Map;

public class UploadService extends Service {

    public TaskManager uploader;
    public UploadBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The uploader is built before the binder, and onCreate runs before onBind, so calls
        // coming through the binder find getUploader returning a non-null TaskManager.
        uploader = new TaskManager(this);
        binder = new UploadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        TaskManager.cancelAll();
        super.onDestroy();
    }

    /**
     * Non-static inner class, so it holds a reference to the enclosing service; as a plain Binder
     * it can be cast and called only by clients in the same process.
     */
    public class UploadBinder extends Binder {
        public void upload(String url, String taskTag, Map<String, String> params, Map<String, File> files, Map<String, String> requestHeaders, int id, DownloadListener2... listeners) {
            getUploader(UploadService.this).enqueue(url, taskTag, params, files, requestHeaders, id, listeners);
        }

        /**
         * Answers by tag from TaskManager's static state, not from this service's uploader
         * instance.
         */
        public boolean isUploading(String taskTag) {
            return TaskManager.isQueuedOrRunning(taskTag);
        }

        public void cancel(String taskTag) {
            TaskManager.removeTask(taskTag);
        }

        public void pause(String taskTag) {
            TaskManager.cancelTask(taskTag);
        }

        public void addListener(String tag, DownloadListener2 listener) {
            TaskManager.addListener(tag, listener);
        }

        public void removeListener(String tag, DownloadListener2 listener) {
            TaskManager.removeListener(tag, listener);
        }

        public void cancelAll() {
            TaskManager.cancelAll();
        }
    }

    public static TaskManager getUploader(UploadService service) {
        return service.uploader;
    }
}
