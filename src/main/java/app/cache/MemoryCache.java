/*
 * Keeps a process-wide map from string keys to arbitrary objects behind a lazily created shared
 * instance, and put, get and remove act directly on that map.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

    public static MemoryCache instance;

    public static MemoryCache getInstance() {
        if(instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public Map<String, Object> entries = new HashMap<>();

    public void put(final String key, final Object value) {
        entries.put(key, value);
    }

    public Object remove(final String key) {
        return entries == null ? null : entries.remove(key);
    }

    public void clear() {
        entries.clear();
        // After the map is emptied, the static reference is dropped, so the next getInstance call
        // builds a fresh cache. A caller still holding this object keeps using its now-empty map.
        instance = null;
    }

    public Object get(final String key) {
        return entries == null ? null : entries.get(key);
    }

}
