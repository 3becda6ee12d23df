package app.download;

import java.util.HashMap;
import java.util.Map;

import app.observer.DownloadObserver;

/**
 * Keeps download observers in one static HashMap keyed by id; registering an id again replaces the
 * earlier observer, and unregister returns the removed one or null.
 */
public class CallbackRegistry {
    public static Map<String, DownloadObserver> callbacks = new HashMap<String, DownloadObserver>();

    public static void register(String id, DownloadObserver callback) {
        callbacks.put(id, callback);
    }

    public static DownloadObserver find(String id) {
        return callbacks.get(id);
    }

    public static DownloadObserver unregister(String id) {
        return callbacks.remove(id);
    }

    public static boolean isRegistered(String id) {
        return callbacks.containsKey(id);
    }
}
