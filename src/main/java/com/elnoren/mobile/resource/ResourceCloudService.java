package com.elnoren.mobile.resource;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.main.home.ui.ResourceManager;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiUrls2;
import app.lifecycle.AppInfo2;

/**
 * Keeps the signed-in user's subscriptions on the content server: screens bound to it hand over
 * the resources and channels the user subscribes to or drops, and it sends them one after another
 * in the background.
 */
public class ResourceCloudService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final CloudServiceBinder binder = new CloudServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private static String cataIdOf(IResourceInfo info) {
        if (info instanceof RssChannelInfo) {
            return ResourceManager.catalogOf(info.myResourceType());
        }
        if (info instanceof AppInfo && ((AppInfo) info).cataId != null) {
            return ((AppInfo) info).cataId;
        }
        return String.valueOf(info.myResourceType());
    }

    void send(String url, Map<String, String> params) {
        executor.execute(() -> {
            try {
                HttpUtils.postForm(url, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    void sendSubscribe(IResourceInfo info, String cataId, long time) {
        Account account = AccountManager.getInstance().getAccount();
        if (info == null || account == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("cfid", account.getFid());
        params.put("cataid", cataId);
        params.put("key", info.mySiteId());
        params.put("time", String.valueOf(time));
        params.put("content", info instanceof RssChannelInfo ? ((RssChannelInfo) info).getJsonStr() : new Gson().toJson(info));
        params.put("version", AppInfo2.version);
        send(ApiUrls2.addSubscribe(), params);
    }

    void unsubscribe(IResourceInfo info) {
        Account account = AccountManager.getInstance().getAccount();
        if (info == null || account == null) {
            return;
        }
        try {
            JSONObject item = new JSONObject();
            item.put("cataid", cataIdOf(info));
            item.put("key", info.mySiteId());
            Map<String, String> params = new HashMap<>();
            params.put("uid", account.getUid());
            params.put("version", AppInfo2.version);
            params.put("data", new JSONArray().put(item).toString());
            send(ApiUrls2.cancelSubscribe(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** What a bound screen hands the service: subscriptions to add or cancel. */
    public class CloudBinder extends Binder {

        public void addToCloud(IResourceInfo info, long time) {
            sendSubscribe(info, info == null ? null : cataIdOf(info), time);
        }

        public void add(IResourceInfo info, long time) {
            addToCloud(info, time);
        }

        public void addResource(IResourceInfo info, long time) {
            addToCloud(info, time);
        }

        public void removeFromCloud(IResourceInfo info) {
            unsubscribe(info);
        }

        public void remove(IResourceInfo info) {
            unsubscribe(info);
        }

        public void removeResource(IResourceInfo info) {
            unsubscribe(info);
        }

        /** Subscribes a channel into a folder of the user's collection. */
        public void addChannel(RssChannelInfo channel, long cataId) {
            sendSubscribe(channel, cataIdOf(channel), System.currentTimeMillis());
        }

        public void subscribe(RssChannelInfo channel, long cataId) {
            addChannel(channel, cataId);
        }

        public void saveChannel(RssChannelInfo channel, long cataId) {
            addChannel(channel, cataId);
        }

        public void removeChannel(RssChannelInfo channel) {
            unsubscribe(channel);
        }
    }

    /** The binder under the name the content centre's lists use. */
    public class LocalBinder extends CloudBinder {
    }

    /** The binder under the name the subscribe screen uses. */
    public class ResourceBinder extends LocalBinder {
    }

    /** The binder under the name the channel screen uses. */
    public class CloudServiceBinder extends ResourceBinder {
    }
}
