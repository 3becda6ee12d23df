/*
 * Loads a remote configuration for the current account, caches it as JSON in shared preferences
 * under a key built from the account's puid, and pushes each fresh result to registered callbacks.
 * fetchMicroConfig builds a comma-separated fid list from the account and calls AdsRepository
 * asynchronously. On a successful response it saves the config and then notifies every callback in
 * listeners. getCachedMicroConfig reads the stored copy back for whichever account is current.
 * Callbacks are keyed by LifecycleOwner and drop out when their owner is destroyed.
 */
package com.elnoren.mobile.study.home.config;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import app.lifecycle.AppManager;
import json.gson.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import app.home.ads.AdsRepository;
import app.home.ads.MicroConfigCallback;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePageConfigManager {

    public static final String SP_NAME = "sp_cx_home_page_config";

    public static final String KEY_MICRO_CONFIG = "micro_config";

    /**
     * Lazily created shared instance; volatile so the double-checked locking in getInstance
     * publishes a fully built object.
     */
    public static volatile HomePageConfigManager instance;

    /**
     * Holds one callback per owner, so adding again for the same owner replaces the earlier
     * callback; the concurrent map lets removals happen while notifyListeners iterates.
     */
    public Map<LifecycleOwner, MicroConfigCallback> listeners = new ConcurrentHashMap<>();


    public static HomePageConfigManager getInstance() {
        if (instance == null) {
            synchronized (HomePageConfigManager.class) {
                if (instance == null) {
                    instance = new HomePageConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取微服务配置
     */
    public void fetchMicroConfig() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null) {
            return;
        }

        // Example: unit configs with fids 12 and 34 give "12,34"; with no unit configs a nonzero
        // input fid such as 7 gives "7"; otherwise fids stays empty and no request is made.
        String fids = "";
        if (account.getUnitConfigInfos() != null && !account.getUnitConfigInfos().isEmpty()) {
            List<UnitConfigInfo> unitConfigInfos = account.getUnitConfigInfos();
            StringBuilder sb = new StringBuilder();
            for (UnitConfigInfo info : unitConfigInfos) {
                sb.append(info.getFid()).append(",");
            }
            String sbRes = sb.toString();
            // Strips the trailing comma the loop always appends after the last fid.
            if (sbRes.length() > 0 && sbRes.endsWith(",")) {
                sbRes = sbRes.substring(0, sbRes.length() - 1);
            }
            fids = sbRes;
        } else if (account.getInputfid() != 0) {
            fids = "" + account.getInputfid();
        }

        if (CommonUtils2.isBlank(fids)) {
            return;
        }
        // The puid is read before the async call, so the response is cached under the account that
        // made the request even if the current account changes meanwhile.
        final String puid = account.getPuid();
        AdsRepository.getInstance().fetchMicroConfig(fids, new Callback<DataModel<MicroConfig>>() {
            @Override
            public void onResponse(Call<DataModel<MicroConfig>> call,
                                   Response<DataModel<MicroConfig>> response) {
                if (response.isSuccessful()) {
                    DataModel<MicroConfig> body = response.body();
                    // Only result code 1 with non-null data is accepted; any other body is dropped
                    // without saving or notifying.
                    if (body != null && body.getResult() == 1 && body.getData() != null) {
                        // Saving runs before notifying, so a callback that calls
                        // getCachedMicroConfig already sees the new value.
                        saveMicroConfig(puid, body.getData());
                        notifyListeners(body.getData());
                    }
                }
            }

            @Override
            public void onFailure(Call<DataModel<MicroConfig>> call, Throwable t) {

            }
        });
    }

    /**
     * 获取已经缓存的微服务配置
     */
    public MicroConfig getCachedMicroConfig() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account != null && CommonUtils2.isNotBlank(account.getPuid())) {
            // The key "micro_config_" + puid matches saveMicroConfig; the empty default marks a
            // missing entry and leads to null.
            String cachedJson = SharedPrefs.getString2(AppManager.getInstance().getApp(),
                                                   SP_NAME, KEY_MICRO_CONFIG + "_" + account.getPuid(), "");
            if (CommonUtils2.isNotBlank(cachedJson)) {
                try {
                    return (MicroConfig) GsonProvider.fromJson(cachedJson, new TypeToken<MicroConfig>() {
                    }.getType());
                } catch (Exception e) {
                    // A parse failure falls through to the null return, the same as having no
                    // cache.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void addConfigListener(final LifecycleOwner owner, MicroConfigCallback callback) {
        // A null argument or an already destroyed owner is ignored, since a destroyed owner gets
        // no later ON_DESTROY to remove its entry.
        if (callback == null || owner == null ||
                owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }

        // The observer is attached only the first time an owner is seen; a later call just swaps
        // the callback.
        if (!listeners.containsKey(owner)) {
            // 监听owner的状态
            owner.getLifecycle().addObserver(
                    new GenericLifecycleObserver() {

                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            // On destroy the entry is removed and the observer detaches itself, so
                            // neither outlives the owner.
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                removeConfigListener(owner);
                                owner.getLifecycle().removeObserver(this);
                            }
                        }
                    }
            );
        }
        listeners.put(owner, callback);
    }

    public void removeConfigListener(LifecycleOwner owner) {
        listeners.remove(owner);
    }

    private void saveMicroConfig(String puid, MicroConfig config) {
        if (CommonUtils2.isNotBlank(puid) && config != null) {
            // If serialization throws, json stays empty and nothing is written, leaving any
            // earlier cached value in place.
            String json = "";
            try {
                json = GsonProvider.toJson(config);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (CommonUtils2.isNotBlank(json)) {
                SharedPrefs.putString(AppManager.getInstance().getApp(),
                                      SP_NAME, KEY_MICRO_CONFIG + "_" + puid, json);
            }
        }
    }

    private void notifyListeners(MicroConfig config) {
        // Every registered callback receives the same config object; null callbacks are skipped.
        for (Map.Entry<LifecycleOwner, MicroConfigCallback> entry : listeners.entrySet()) {
            MicroConfigCallback callback = entry.getValue();
            if (callback != null) {
                callback.onMicroConfig(config);
            }
        }
    }
}
