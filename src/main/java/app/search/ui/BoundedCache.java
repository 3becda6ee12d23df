package app.search.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small in-memory cache: at most maxSize entries (the least recently used goes first) and each
 * entry expires timeout ms after it was put; a timeout of 0 or less never expires.
 */
public class BoundedCache<K, V> {

    private final int maxSize;
    private final long timeout;
    private final LinkedHashMap<K, Item<V>> map;

    private static class Item<V> {
        final V value;
        final long time;

        Item(V value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    public BoundedCache(int maxSize, int timeout) {
        this.maxSize = maxSize;
        this.timeout = timeout;
        this.map = new LinkedHashMap<K, Item<V>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Item<V>> eldest) {
                return size() > BoundedCache.this.maxSize;
            }
        };
    }

    private boolean expired(Item<V> item, long now) {
        return timeout > 0 && now - item.time > timeout;
    }

    public synchronized void put(K key, V value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, new Item<>(value, System.currentTimeMillis()));
        }
    }

    /**
     * The value, or null when it is absent or has expired (an expired entry is dropped).
     */
    public synchronized V get(K key) {
        Item<V> item = map.get(key);
        if (item == null) {
            return null;
        }
        if (expired(item, System.currentTimeMillis())) {
            map.remove(key);
            return null;
        }
        return item.value;
    }

    public V getEntry(K key) {
        return get(key);
    }

    public synchronized V remove(K key) {
        Item<V> item = map.remove(key);
        return item == null ? null : item.value;
    }

    /**
     * The values that have not expired, least recently used first.
     */
    public synchronized List<V> values() {
        long now = System.currentTimeMillis();
        List<V> list = new ArrayList<>();
        Iterator<Item<V>> it = map.values().iterator();
        while (it.hasNext()) {
            Item<V> item = it.next();
            if (expired(item, now)) {
                it.remove();
            } else {
                list.add(item.value);
            }
        }
        return list;
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized int size() {
        return map.size();
    }
}
