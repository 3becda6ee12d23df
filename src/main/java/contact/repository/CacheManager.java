/*
 * Keeps an in-memory key/value cache in which each entry expires a set number of milliseconds
 * after it was stored or last read without removal. Every put and read first sweeps out expired
 * entries while holding the map's lock, then stores, removes or touches one entry.
 */
package contact.repository;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 *         类说明：缓存数据管理类
 */
public class CacheManager {
    public static CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public Map<String, CacheEntry> entries = new HashMap<String, CacheEntry>();

    public class CacheEntry {
        public Object value;
        /**
         * Default lifetime of 10 000 ms. It is kept whenever putWithTtl gets a ttl of zero or
         * less.
         */
        public int    ttl = 10 * 1000;
        /**
         * Time in ms of the last store or non-removing read; expiry is measured from it.
         */
        public long   timestamp;
    }

    /** Drops every entry. */
    public void clearAll() {
        entries.clear();
    }

    public void put(String key, Object value) {
        // A ttl of 0 falls back to the 10-second default.
        putWithTtl(key, value, 0);
    }

    /**
     * <p>
     * 将值放入缓存，时长是毫秒
     */
    public void putWithTtl(String key, Object value, int ttl) {
        evictExpired();
        CacheEntry entry = new CacheEntry();
        entry.value = value;
        entry.timestamp = System.currentTimeMillis();
        if (ttl > 0) {
            entry.ttl = ttl;
        }
        synchronized (entries) {
            entries.put(key, entry);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // Passing true means a plain get removes the entry, so a second get of the same key
        // returns null.
        return getOrRemove(key, true);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrRemove(String key, boolean isRemove) {
        CacheEntry cacheEntry = null;
        evictExpired();
        if (isRemove) {
            synchronized (entries) {
                cacheEntry = entries.remove(key);
            }
        } else {
            synchronized (entries) {
                cacheEntry = entries.get(key);
                if(cacheEntry != null){
                    // Refreshing the timestamp makes expiry sliding: an entry read every few
                    // seconds never ages out.
                    cacheEntry.timestamp = System.currentTimeMillis();
                }
            }
        }
        if (cacheEntry == null)
            return null;
        return (T) cacheEntry.value;
    }

    private void evictExpired() {
        synchronized (entries) {
            Set<Map.Entry<String, CacheEntry>> entrySet = entries.entrySet();
            Iterator<Map.Entry<String, CacheEntry>> it = entrySet.iterator();
            long currentTime = System.currentTimeMillis();
            while (it.hasNext()) {
                CacheEntry entry = it.next().getValue();
                // The test is strictly greater: an entry with ttl 10000 stored at t=0 survives a
                // sweep at t=10000 and goes at t=10001.
                if (currentTime - entry.timestamp > entry.ttl) {
                    it.remove();
                }
            }
        }
    }
}
