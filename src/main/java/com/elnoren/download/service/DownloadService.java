/*
 * An Android service that creates a DownloadStatusUtils instance in onCreate and exposes downloads
 * in two ways: through start intents carrying DownloadActions.ACTION, and through DownloadBinder
 * for bound clients. New downloads go through the instance, while cancel, pause and the
 * isDownloading check go through static DownloadStatusUtils methods. When the service is
 * destroyed, every download is cancelled.
 */
package com.elnoren.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import app.resources.DownloadListener2;
import app.download.DownloadStatusUtils;
import download.core.constant.DownloadActions;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class DownloadService extends Service {

    /**
     * Both fields are null until onCreate runs. onBind returns this same binder object to every
     * client.
     */
    public DownloadBinder binder;
    public DownloadStatusUtils downloader;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        downloader = new DownloadStatusUtils(this);
        binder = new DownloadBinder();
    }

    @Override
    public void onDestroy() {
        // Downloads are cancelled first, before the service itself shuts down.
        DownloadStatusUtils.cancelAll();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents that are null, have no action or have another action are ignored, but still
        // reach super's return value.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(DownloadActions.ACTION)) {
            // A missing extra yields -1, which matches no case. Type 6 starts a download, 3
            // cancels and 4 pauses, all keyed by the "id" extra.
            int type = intent.getIntExtra("type", -1);
            String id = intent.getStringExtra("id");
            switch (type) {
                case 6:
                    String url = intent.getStringExtra("url");
                    String path = intent.getStringExtra("path");
                    // An empty id is skipped, and so is an id that is already downloading, so
                    // repeated start intents do not start a second download. The url and path
                    // extras are passed on without any check.
                    if (!TextUtils.isEmpty(id) && !DownloadStatusUtils.isDownloading(id)) {
                        downloader.download(id, url, path);
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(id)) {
                        DownloadStatusUtils.cancel(id);
                    }
                    break;
                case 4:
                    if (!TextUtils.isEmpty(id)) {
                        DownloadStatusUtils.pause(id);
                    }
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The three download methods differ only in whether they pass an HttpClient or headers. The
     * argument they do not take is passed as null.
     */
    public class DownloadBinder extends Binder {

        public void download(String id, String url, String filePath, DownloadListener2... listeners) {
            downloader.download(id, url, filePath, null, null, listeners);
        }

        public void downloadWithHeaders(String id, String url, String filePath, Header[] headers, DownloadListener2... listeners) {
            downloader.download(id, url, filePath, null, headers, listeners);
        }

        public void downloadWithClient(String id, String url, String filePath, HttpClient client, DownloadListener2... listeners) {
            downloader.download(id, url, filePath, client, null, listeners);
        }

        public void cancel(String id) {
            DownloadStatusUtils.cancel(id);
        }

        public boolean isDownloading(String id) {
            return DownloadStatusUtils.isDownloading(id);
        }

        public void pause(String id) {
            DownloadStatusUtils.pause(id);
        }

        /**
         * The listener variants hand their first argument, named url, straight to
         * DownloadStatusUtils.
         */
        public void pauseWithListener(String url, DownloadListener2 listener) {
            DownloadStatusUtils.pause(url, listener);
        }

        public void cancelWithListener(String url, DownloadListener2 listener) {
            DownloadStatusUtils.cancel(url, listener);
        }
    }
}
