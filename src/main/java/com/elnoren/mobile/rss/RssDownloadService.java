package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.common.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls3;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;
import rss.subscription.SubscriptionDao;
import app.core.feature.rss.FontConfig;

/**
 * Downloads the subscribed collections chosen for offline reading: one after another, the first
 * page of each collection's articles is fetched and kept under files/rss_offline/SITEID.json.
 * With the user's "Wi-Fi only" setting the queue waits off Wi-Fi until mobile data is allowed.
 */
public class RssDownloadService extends Service {
    private final List<RssDownloadCollectionsInfo> queue = new ArrayList<>();
    private final DownloadBinder binder = new DownloadBinder();
    private final DownloadController controller = new DownloadController();
    private FontConfig setting;
    private boolean allowMobileData;
    private boolean paused;
    private int position = -1;
    private Thread worker;
    private DownloadCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** What the download screen shows: per-item progress (0..100 per item), completion, the Wi-Fi-only block. */
    public interface DownloadCallback {
        void onProgress(int position, String name, int progress);

        void onComplete();

        void showWifiDialog();

        void onFinish();
    }

    private void notifyCallback(final Runnable call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    call.run();
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (queue) {
            paused = true;
        }
        super.onDestroy();
    }

    private boolean canUseNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        boolean wifiOnly = setting != null && setting.getWifiOnly() == 1;
        return !wifiOnly || allowMobileData || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Starts the worker on the next queued collection unless it runs, is paused or may not use the network. */
    private synchronized void startNext() {
        if (paused || (worker != null && worker.isAlive()) || position + 1 >= queue.size()) {
            return;
        }
        if (!canUseNetwork()) {
            notifyCallback(new Runnable() {
                @Override
                public void run() {
                    callback.showWifiDialog();
                }
            });
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final RssDownloadCollectionsInfo item;
                    final int index;
                    synchronized (queue) {
                        if (paused || position + 1 >= queue.size() || !canUseNetwork()) {
                            break;
                        }
                        position++;
                        index = position;
                        item = queue.get(position);
                    }
                    final String name = item.getCollections() == null ? "" : item.getCollections().getSiteName();
                    notifyCallback(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(index, name, 0);
                        }
                    });
                    download(item);
                    notifyCallback(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(index, name, 100);
                            callback.onComplete();
                        }
                    });
                }
                notifyCallback(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        }, "rss-download");
        worker.start();
    }

    private void download(RssDownloadCollectionsInfo item) {
        String siteId = item.getSiteId();
        if (siteId == null) {
            return;
        }
        try {
            String json = HttpUtils.get(String.format(ApiUrls3.RSS_CHANNEL_CONTENT_URL, siteId, 1));
            if (json == null) {
                return;
            }
            File dir = new File(getFilesDir(), "rss_offline");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, siteId + ".json"))) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class DownloadBinder extends Binder {

        public void addItem(RssDownloadCollectionsInfo item) {
            synchronized (queue) {
                if (!queue.contains(item)) {
                    queue.add(item);
                }
            }
            startNext();
        }

        public void removeItem(RssDownloadCollectionsInfo item) {
            synchronized (queue) {
                int index = queue.indexOf(item);
                if (index > position) {
                    queue.remove(index);
                }
            }
        }

        public void clearAll() {
            synchronized (queue) {
                queue.clear();
                position = -1;
            }
        }

        public void setSetting(FontConfig fontConfig) {
            setting = fontConfig;
        }

        public DownloadController getController() {
            return controller;
        }

        /** Reads the collections chosen for offline download (SubscriptionDao) into an empty queue. */
        public void prepare() {
            synchronized (queue) {
                if (!queue.isEmpty()) {
                    return;
                }
                Account account = AccountManager.getInstance().getAccount();
                List<RssCollectionsInfo> offline = SubscriptionDao.getInstance(getApplicationContext())
                        .findOfflineSubscriptions(account.getFid(), account.getUid());
                if (offline != null) {
                    for (RssCollectionsInfo info : offline) {
                        queue.add(new RssDownloadCollectionsInfo(info));
                    }
                }
            }
        }

        /** The queue itself, as the download screen lists it. */
        public List<RssDownloadCollectionsInfo> getList() {
            return queue;
        }

        public void setCallback(DownloadCallback downloadCallback) {
            callback = downloadCallback;
        }
    }

    public class DownloadController {

        /** Every queued collection has been downloaded. */
        public boolean isFinished() {
            synchronized (queue) {
                return position + 1 >= queue.size() && (worker == null || !worker.isAlive());
            }
        }

        public boolean isPaused() {
            return paused;
        }

        public void setAllowMobileData(boolean allow) {
            allowMobileData = allow;
        }

        public boolean isRunning() {
            return worker != null && worker.isAlive();
        }

        public void setActive(boolean active) {
            paused = !active;
        }

        public void start() {
            paused = false;
            startNext();
        }

        public void resume() {
            paused = false;
        }

        /** Progress on the screen's scale: 100 for each finished item. */
        public int getProgress() {
            synchronized (queue) {
                return Math.max(position, 0) * 100;
            }
        }

        public int getPosition() {
            return position;
        }

        public int getCount() {
            synchronized (queue) {
                return queue.size() - (position + 1);
            }
        }

        /** Stops after the running item and drops what is still queued. */
        public void cancel() {
            synchronized (queue) {
                paused = true;
                while (queue.size() > position + 1) {
                    queue.remove(queue.size() - 1);
                }
            }
        }

        /** Goes on with the queue (e.g. after mobile data was allowed). */
        public void next() {
            paused = false;
            startNext();
        }
    }
}
