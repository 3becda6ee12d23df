// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the members the app calls.
// The device is read through Android's LocationManager: the newest last-known fix of the GPS
// (when the option allows GPS) or the network provider is reported; without one, type 62.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Reports location fixes to its listeners while started. */
public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /** Asks for one more fix now (reported through the listeners). */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(report);
        handler.post(report);
        return 0;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        Location best = null;
        String bestProvider = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                String[] providers = option.openGps
                        ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                        : new String[]{LocationManager.NETWORK_PROVIDER};
                for (String provider : providers) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                        bestProvider = provider;
                    }
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            best = null;
        }
        if (best == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            result.setLocTypeDescription("no location available");
            return result;
        }
        // Coordinates are copied as Android reports them (WGS84), and the option's coorType is
        // never applied, whereas the Baidu SDK returns fixes converted to that system (gcj02 by
        // default).
        result.setLatitude(best.getLatitude());
        result.setLongitude(best.getLongitude());
        result.setRadius(best.getAccuracy());
        boolean gps = LocationManager.GPS_PROVIDER.equals(bestProvider);
        result.setLocType(gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLocTypeDescription(gps ? "gps location" : "network location");
        // Address text and nearby places stay empty even when the option asks for them, unlike the
        // Baidu SDK, which fills them in on request.
        return result;
    }
}
