package com.elnoren.mobile.sign.util;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one location client. Screens bind a callback for as long as they live; a fix (GPS,
 * network or offline) goes to onLocationUpdated, a failure to onLocation. Locating stops after a
 * fix when a bound callback asks for it (shouldStop), or on stopLocation.
 */
public class LocationUtils {

    private static LocationUtils instance;

    private final LocationClient client;
    private final List<LocationCallback> callbacks = new ArrayList<>();
    private BDLocation location;

    private LocationUtils(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                onReceive(bdLocation);
            }
        });
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Keeps the callback until the owner is destroyed. */
    public void bindLifecycle(final LifecycleOwner owner, final LocationCallback callback) {
        callbacks.add(callback);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    callbacks.remove(callback);
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
    }

    public void startLocation() {
        if (client.isStarted()) {
            client.requestLocation();
        } else {
            client.start();
        }
    }

    public void stopLocation() {
        client.stop();
    }

    /** The last fix, or null before there was one. */
    public BDLocation getLocation() {
        return location;
    }

    public static boolean isFix(BDLocation location) {
        if (location == null) {
            return false;
        }
        int type = location.getLocType();
        return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation || type == 66;
    }

    void onReceive(BDLocation received) {
        boolean fix = isFix(received);
        boolean stop = false;
        for (LocationCallback callback : new ArrayList<>(callbacks)) {
            if (fix) {
                callback.onLocationUpdated(received);
                stop |= callback.shouldStop();
            } else {
                callback.onLocation(received);
            }
        }
        if (fix) {
            location = received;
            if (stop) {
                stopLocation();
            }
        }
    }

    public interface LocationCallback {
        /** A fix. */
        void onLocationUpdated(BDLocation location);

        /** Locating failed; the location says why (getLocType, getLocTypeDescription). */
        void onLocation(BDLocation location);

        /** Whether locating may stop after this fix. */
        boolean shouldStop();
    }
}
