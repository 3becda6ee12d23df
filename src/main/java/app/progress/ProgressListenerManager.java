package app.progress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.media.ProgressListener;

/**
 * Download progress listeners by URL: a screen registers one while it loads an image and removes
 * it when the download is done.
 */
public class ProgressListenerManager {

    private static final Map<String, ProgressListener> listeners = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        if (url != null && listener != null) {
            listeners.put(url, listener);
        }
    }

    public static void removeListener(String url) {
        if (url != null) {
            listeners.remove(url);
        }
    }
}
