/*
 * Keeps one process-wide map from string keys to BusChannel objects and creates each channel the
 * first time its key is asked for. Both get overloads and the static get route through the
 * synchronized getOrCreate, so concurrent first lookups of a key end up with the same channel.
 * dumpAndClear logs every key and channel and then empties the map, so the next lookup of any key
 * builds a fresh channel.
 */
package app.welvatix;

import app.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LiveDataBus {
    public static final String SET_MANAGER_KEY = "set_manager";
    public static final String UPDATE_LOCATION_WIFI_KEY = "update_punch_location_wifi";
    public static final String TAG = "s";
    /**
     * Channels by key
     */
    public final Map<String, BusChannel<Object>> entries = new HashMap<>();

    /**
     * LiveDataBus instance in a lazy inner class
     */
    public static class InstanceHolder {
        public static final LiveDataBus INSTANCE = new LiveDataBus();
    }

    public static LiveDataBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The Class argument only fixes T for the caller and is never read. One key therefore maps to
     * one channel whatever type is requested, and the cast back to that type is unchecked.
     */
    public synchronized <T> BusChannel<T> getOrCreate(String key, Class<T> type) {
        if (!entries.containsKey(key)) {
            entries.put(key, new BusChannel<>());
        }
        return (BusChannel<T>) entries.get(key);
    }

    /** The channel of the key on the shared bus. */
    public static <T> BusChannel<T> get(String key, Class<T> type) {
        return getInstance().getOrCreate(key, type);
    }

    public BusChannel<Object> get(String key) {
        return getOrCreate(key, Object.class);
    }

    public void dumpAndClear() {
        Set<Map.Entry<String, BusChannel<Object>>> entrySet = entries.entrySet();
        for (Map.Entry<String, BusChannel<Object>> entry : entrySet) {
            Logger.info(TAG, "key= " + entry.getKey() + " value= " + entry.getValue());
        }
        entries.clear();
    }

}
