/*
 * Bound service whose binder turns a subscribe request into a form post to the server. addChannel
 * reads the current account, builds the parameters on the caller's thread, and queues the post on
 * a private single-thread executor. Posts therefore run one at a time in the order they were
 * requested. The caller gets no result: a failure is only printed.
 */
package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls2;
import app.lifecycle.AppInfo2;

/**
 * Keeps the RSS channels the user subscribes to from an article on the content server, sending
 * each subscription in the background.
 */
public class RssCloudService extends Service {

    /**
     * A single worker keeps posts in order and off the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final CloudBinder binder = new CloudBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops new tasks from being accepted; posts already queued still run.
        executor.shutdown();
        super.onDestroy();
    }

    public class CloudBinder extends Binder {

        /** Subscribes the channel (uuid, name, type) into the folder cataId. */
        public void addChannel(String cataId, String uuid, String channel, int resourceType) {
            Account account = AccountManager.getInstance().getAccount();
            // Without an account or a uuid nothing is sent, and the caller is not told.
            if (account == null || uuid == null) {
                return;
            }
            // Built before queueing, so the account and values in use at call time are sent even
            // if they change later.
            Map<String, String> params = new HashMap<>();
            params.put("uid", account.getUid());
            params.put("cfid", account.getFid());
            params.put("cataid", cataId);
            params.put("key", uuid);
            params.put("name", channel);
            params.put("resourceType", String.valueOf(resourceType));
            params.put("version", AppInfo2.version);
            executor.execute(() -> {
                try {
                    // The response is ignored, so a rejected subscription looks the same as a
                    // successful one to callers.
                    HttpUtils.postForm(ApiUrls2.addSubscribe(), params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
