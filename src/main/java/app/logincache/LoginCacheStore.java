/*
 * Keeps a list of recent phone logins, with RSA-encrypted passwords, as a JSON array in shared
 * preferences, ordered newest first and capped at ten entries. Each public operation starts its
 * own background thread and holds the class lock across its whole read, edit and write, so saves
 * and removals never interleave. readCache turns the stored JSON back into a list, and
 * getCacheLiveData delivers that list to observers asynchronously.
 */
package app.logincache;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.study.account.cache.LoginCache;

import app.lifecycle.AppManager;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import json.gson.GsonProvider;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class LoginCacheStore {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    public static volatile LoginCacheStore instance;
    public static final String CACHE_PREF_NAME = "cx_login_cache_encrypt";
    public static final String CACHE_KEY = "login_cache";

    /**
     * The outer null check skips locking once the instance exists, and the inner one stops two
     * threads that both saw null from each creating an instance.
     */
    public static LoginCacheStore getInstance() {
        if (instance == null) {
            synchronized (LoginCacheStore.class) {
                if (instance == null) {
                    instance = new LoginCacheStore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new mutable ArrayList and never null: a blank preference, a null or empty parse
     * result, or any exception all give an empty list. Callers in this class call it while holding
     * the class lock.
     */
    private List<LoginCache> readCache() {
        List<LoginCache> cacheList = new ArrayList<>();
        try {
            String cachedJson = SharedPrefs.getString2(AppManager.getInstance().getApp(), CACHE_PREF_NAME, CACHE_KEY, "");
            if (CommonUtils2.isNotBlank(cachedJson)) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // LoginCache objects instead of maps.
                List<LoginCache> caches = GsonProvider.fromJson(cachedJson, new TypeToken<List<LoginCache>>() {
                }.getType());
                if (caches != null && !caches.isEmpty()) {
                    cacheList.addAll(caches);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheList;
    }

    /**
     * Returns at once with a LiveData that has no value yet, and observers get the list once the
     * thread posts it. Each call makes a new LiveData and a new thread.
     */
    public LiveData<List<LoginCache>> getCacheLiveData() {
        final MutableLiveData<List<LoginCache>> cacheLiveData = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Taking the same lock as saveLogin and removeLogin makes this read wait until a
                // write they have started is stored.
                synchronized (LoginCacheStore.class) {
                    List<LoginCache> cacheList = readCache();
                    // postValue is used because this runs off the main thread.
                    cacheLiveData.postValue(cacheList);
                }
            }
        }).start();
        return cacheLiveData;
    }

    /**
     * Does nothing unless both values are non-blank, and the save happens later, so the caller
     * learns neither when nor whether it succeeded.
     */
    public void saveLogin(final String phone, final String pwd) {
        if (CommonUtils2.isNotBlank(phone) && CommonUtils2.isNotBlank(pwd))
            new Thread(() -> {
                // Without the lock, two saves could read the same old list, and the later write
                // would drop the other's entry.
                synchronized (LoginCacheStore.class) {
                    List<LoginCache> cacheList = readCache();
                    ListIterator<LoginCache> iterator = cacheList.listIterator();
                    while (iterator.hasNext()) {
                        LoginCache loginCache = iterator.next();
                        // The match is against the trimmed phone, as the entry is saved
                        // trimmed, so a phone with surrounding spaces replaces its earlier
                        // entry.
                        if (phone.trim().equals(loginCache.getMobile())) {
                            iterator.remove();
                        }
                    }
                    LoginCache newCache = new LoginCache();
                    newCache.setMobile(phone.trim());
                    // If encryption fails, encrypt returns an empty string, and the entry is still
                    // stored with it.
                    newCache.setEncryptPwd(RsaCrypto.encrypt(pwd.trim()));
                    newCache.setCreateTime(System.currentTimeMillis());
                    // Inserting at index 0 keeps the list newest first, which the cap below relies
                    // on to drop the oldest.
                    cacheList.add(0, newCache);
                    // Keep only the 10 most recent logins
                    if (cacheList.size() > 10) {
                        // With 10 stored entries, a new phone makes 11, and subList(0, 10) drops
                        // the one at index 10, the oldest.
                        cacheList = cacheList.subList(0, 10);
                    }
                    try {
                        // On any exception here, the error is printed and the stored list stays as
                        // it was.
                        String cacheJson = GsonProvider.toJson(cacheList);
                        SharedPrefs.putString(AppManager.getInstance().getApp(), CACHE_PREF_NAME, CACHE_KEY, cacheJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }

    /**
     * Matches the phone exactly as passed, without trimming, so " 123" will not remove a saved
     * "123". The list is written back even when nothing matched.
     */
    public void removeLogin(final String phone) {
        if (CommonUtils2.isNotBlank(phone))
            new Thread(() -> {
                synchronized (LoginCacheStore.class) {
                    List<LoginCache> cacheList = readCache();
                    ListIterator<LoginCache> iterator = cacheList.listIterator();
                    while (iterator.hasNext()) {
                        LoginCache loginCache = iterator.next();
                        if (phone.equals(loginCache.getMobile())) {
                            iterator.remove();
                        }
                    }
                    try {
                        String cacheJson = GsonProvider.toJson(cacheList);
                        SharedPrefs.putString(AppManager.getInstance().getApp(), CACHE_PREF_NAME, CACHE_KEY, cacheJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }
}
