/*
 * Wraps one shared location client that keeps requesting high-accuracy fixes with address,
 * description, POI and altitude data, and passes them to a single registered callback. getInstance
 * builds the shared instance once, and setCallback must be called before fixes arrive, because the
 * listener ignores fixes while callback is null. The inner listener sorts fixes by type and
 * delivers every second success through onLocationUpdated. It then records that fix as the last
 * location and stops the client if the callback asks. Failures reset the counter and go to
 * onLocationReceived.
 */
package app.welvatix;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import app.log.Logger;

public class PunchLocationHelper {
    public static final boolean DEBUG = false;
    public static final String TAG = "PunchLocationHelper";
    /**
     * The shared instance, created lazily by getInstance.
     */
    public static PunchLocationHelper instance;
    /**
     * Set only when a fix is delivered, after onLocationUpdated returns, so inside that callback
     * getLastLocation still gives the previous fix, or null the first time.
     */
    public BDLocation lastLocation = null;
    public LocationCallback callback;
    public LocationClient locationClient;
    public LocationListener locationListener = new LocationListener();
    /**
     * Counts successful fixes since the last delivery or failure; it never passes 2, because
     * reaching 2 resets it to 0.
     */
    public int retryCount = 0;

    public interface LocationCallback {
        void onLocationReceived(BDLocation location);

        void onLocationUpdated(BDLocation location);

        boolean shouldStopLocating();
    }

    public class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network, offline and cache fixes count as successes; every other type is
            // a failure and is passed to onLocationReceived, as is a null location.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation
                    || location.getLocType() == BDLocation.TypeCacheLocation)) {
                if (callback != null) {
                    // Example: success then success delivers the second fix; success, failure,
                    // success delivers nothing yet, because the failure reset the count.
                    retryCount++;
                    // Only every second successful fix is delivered
                    if (retryCount >= 2) {
                        retryCount = 0;
                        callback.onLocationUpdated(location);
                        lastLocation = location;
                        // Checked after each delivery, so the client keeps running until the
                        // callback says stop; startLocating must be called again to resume.
                        if (callback.shouldStopLocating()) {
                            PunchLocationHelper.this.stopLocating();
                        }
                    }
                }
            } else if (callback != null) {
                retryCount = 0;
                callback.onLocationReceived(location);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String message, int state) {
            super.onConnectHotSpotMessage(message, state);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        }
    }

    /**
     * Double-checked locking makes concurrent first calls build one instance. Only the first
     * caller's context is used; later contexts are ignored.
     */
    public static PunchLocationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PunchLocationHelper.class) {
                if (instance == null) {
                    instance = new PunchLocationHelper(context);
                }
            }
        }
        return instance;
    }

    public PunchLocationHelper(Context context) {
        // The application context keeps this long-lived singleton from referring to the passed
        // Activity or other short-lived context.
        this.locationClient = new LocationClient(context.getApplicationContext());
        // Options are applied before the listener is registered and before the client is started.
        configureOption();
        this.locationClient.registerLocationListener(this.locationListener);
    }

    private void configureOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // Repeats requests every 1000 ms, with GPS on and the cache disabled.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        option.setIsNeedAltitude(true);
        option.setWifiCacheTimeOut(10000);
        option.disableCache(true);
        this.locationClient.setLocOption(option);
    }

    /**
     * Starts the client only if it is not running, then asks for a fix. If the client still
     * reports not started, the request is skipped and a debug message is logged.
     */
    public void startLocating() {
        if (!this.locationClient.isStarted()) {
            this.locationClient.start();
        }
        LocationClient client = this.locationClient;
        if (client == null || !client.isStarted()) {
            Logger.debug("LocSDK3", "locClient is null or not started");
            return;
        }
        this.locationClient.requestLocation();
    }

    /**
     * Stops only a started client, so repeated calls have no further effect.
     */
    public void stopLocating() {
        LocationClient client = this.locationClient;
        if (client != null && client.isStarted()) {
            this.locationClient.stop();
        }
    }

    public BDLocation getLastLocation() {
        return this.lastLocation;
    }

    /**
     * A new callback takes effect from the next fix, and retryCount is not reset. Passing null
     * makes the listener ignore all fixes.
     */
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }
}
