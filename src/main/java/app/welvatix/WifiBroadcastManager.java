/*
 * Keeps a process-wide registry of keyed callbacks and tells each one whether the GPS provider is
 * enabled whenever the system's allowed-location-providers setting changes. registerObserver must
 * run first: it caches the LocationManager and attaches gpsObserver to that setting, and until
 * then onChange finds no manager and does nothing. Each listener is stored as a one-entry map
 * inside a set. addListener and removeListener edit that set under the instance lock, and dispatch
 * copies the callbacks out under the same lock before calling them.
 */
package app.welvatix;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WifiBroadcastManager {
    public LocationManager locationManager;
    /**
     * addListener puts exactly one key-callback pair in each map; removal empties a map but leaves
     * it in the set. Because HashSet compares maps by content, adding the same key and callback
     * twice keeps one element, while the same key with two different callbacks keeps both.
     */
    public Set<Map<String, WifiLocationCallback>> listeners = new HashSet<>();
    /**
     * Has no Handler; each change re-reads the GPS provider state from LocationManager instead of
     * using selfChange.
     */
    public final ContentObserver gpsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (locationManager != null) {
                boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // 分发GPS状态变化事件
                dispatchGpsState(enabled);
            }
        }
    };

    /**
     * The holder class is initialized on the first getInstance call, so the JVM creates the single
     * manager lazily and only once.
     */
    public static class InstanceHolder {
        public static final WifiBroadcastManager INSTANCE = new WifiBroadcastManager();
    }

    public static WifiBroadcastManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void registerObserver(Context context) {
        // The manager is looked up once and reused by gpsObserver; later calls keep the first one.
        if (locationManager == null) {
            locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        // Registration failures are printed and swallowed, leaving the manager usable but without
        // change events.
        try {
            context.getApplicationContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, gpsObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void unregisterObserver(Context context) {
        context.getApplicationContext().getContentResolver().unregisterContentObserver(gpsObserver);
    }

    private void dispatchGpsState(boolean enabled) {
        // Callbacks are collected under the lock and called after it is released, so a callback
        // may add or remove listeners without a ConcurrentModificationException and without
        // holding the lock.
        List<WifiLocationCallback> callbacks = new ArrayList<>();
        synchronized (this) {
            for (Map<String, WifiLocationCallback> listener : listeners) {
                Set<Map.Entry<String, WifiLocationCallback>> innerListeners = listener.entrySet();
                for (Map.Entry<String, WifiLocationCallback> innerListener : innerListeners) {
                    // Maps emptied by removeListener add nothing here.
                    if (innerListener.getValue() != null) {
                        callbacks.add(innerListener.getValue());
                    }
                }

            }
        }
        for (WifiLocationCallback callback : callbacks) {
            callback.onGpsState(enabled);
        }
    }

    public synchronized WifiBroadcastManager addListener(String key, WifiLocationCallback callback) {
        Map<String, WifiLocationCallback> callbackMap = new HashMap<>();
        // An empty or null key, or a null callback, is silently ignored and this is still
        // returned, so chained calls continue.
        if (!TextUtils.isEmpty(key) && callback != null) {
            callbackMap.put(key, callback);
            listeners.add(callbackMap);
        }
        return this;
    }

    public synchronized void removeListener(String key) {
        for (Map<String, WifiLocationCallback> listener : listeners) {
            Iterator<String> iterator = listener.keySet().iterator();
            while (iterator.hasNext()) {
                String innerKey = iterator.next();
                // Matching ignores case, so removing "Gps" also drops a listener added as "gps".
                // Every listener under that key is removed, and a null key matches nothing.
                if (!TextUtils.isEmpty(innerKey) && innerKey.equalsIgnoreCase(key)) {
                    iterator.remove();
                }
            }
        }

    }


    public interface WifiLocationCallback {
        void onGpsState(boolean enabled);
    }
}
