/*
 * Stores and reads the selected contact list in CacheManager under one fixed key with a
 * time-to-live. save passes a TTL of 15 * 60 * 1000 = 900000. load and refreshCache both read
 * through loadCache and differ only in the refresh flag passed to getOrRemove.
 */
package app.cache.attention;

import com.elnoren.study.contacts.ContactPersonInfo;

import contact.repository.CacheManager;

import java.util.ArrayList;

public class SelectedAttentionCache {
    public static void save(ArrayList<ContactPersonInfo> infos) {
        saveWithTimeout(infos, 15 * 60 * 1000);
    }

    public static void refreshCache() {
        loadCache(true);
    }

    public static void saveWithTimeout(ArrayList<ContactPersonInfo> infos, int timeOut) {
        CacheManager.getInstance().putWithTtl("selectedMyAttentionItemsCache", infos, timeOut);
    }

    public static ArrayList<ContactPersonInfo> load() {
        return loadCache(false);
    }

    public static ArrayList<ContactPersonInfo> loadCache(boolean refresh) {
        Object cacheable = CacheManager.getInstance()
                .getOrRemove("selectedMyAttentionItemsCache", refresh);
        // The cast has no type check, so this key must only ever hold this list type.
        return cacheable != null ? (ArrayList<ContactPersonInfo>) cacheable : null;
    }
}
