/*
 * Wraps one Baidu LocationClient, configured once at construction, and passes each fix it reports
 * through the inner listener to whichever LocationCallback is currently set. startLocating starts
 * the client if needed and asks for a fix. The listener sorts each result into error or success,
 * stores successful fixes as lastLocation, and asks the callback whether to stop. stopLocating
 * stops the client and clears the callback, so a caller must set its callback again after each
 * stop.
 */
package app.welvatix;

import android.content.Context;

import app.log.Logger;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    /**
     * Shared instance that getInstance creates on first use; the constructor is public, so other
     * helpers can still be built directly.
     */
    public static LocationHelper instance;

    public LocationClient client;
    public LocationCallback callback;
    public LocationReceiver listener;
    public static final boolean DEBUG = false;
    public static final String TAG = "LocationHelper";
    /**
     * Most recent successful fix; it stays null until a success arrives while a callback is set.
     */
    public BDLocation lastLocation = null;

    public LocationHelper(Context context) {
        listener = new LocationReceiver();
        // Uses the application context so the client does not keep the caller's Activity or other
        // short-lived context alive.
        client = new LocationClient(context.getApplicationContext());
        // Options are applied here, before the listener is registered, so they are in place before
        // any start call.
        configureOption();
        client.registerLocationListener(listener);
    }

    public BDLocation getLastLocation() {
        return lastLocation;
    }

    private void configureOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        // Results use Baidu's bd09ll coordinate system, so latitude and longitude are not plain
        // WGS84 values.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true); //可选，设置是否当GPS有效时按照 1S/1次 频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(true);//可选，设置是否需要周边POI信息
        option.setIgnoreKillProcess(true);//可选，定位SDK内部是一个service,并放到了独立进程，设置是否在stop的时候杀死这个进程。默认（建议）不杀死
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);// 可选，false表示过滤GPS仿真结果
        option.setIsNeedAltitude(true);
        option.setWifiCacheTimeOut(10000);
        option.disableCache(true);
        client.setLocOption(option);
    }


    /**
     * 开始定位
     */
    public void startLocating() {
        // Start is skipped when the client already runs, so repeated calls only request a fresh
        // fix.
        if (!client.isStarted()) {
            client.start();// 调用此方法开始定位
        }
        if (client != null && client.isStarted()) {
            client.requestLocation();
        } else
            Logger.debug("LocSDK3", "locClient is null or not started");
    }

    public void stopLocating() {
        if (client != null && client.isStarted()) {
            client.stop();
        }
        // With the callback cleared, the listener ignores later results, and lastLocation is not
        // updated either; the next start needs setCallback first.
        setCallback(null);
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the first call's context is used; later calls return the existing helper and ignore
     * their argument. The unlocked check avoids locking once the helper exists, and the check
     * inside the lock stops two threads from each building one.
     */
    public static LocationHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper(context);
                }
                return instance;
            }
        }
    }

    /**
     * shouldStop is asked after every delivered result, whether it was an error or a success.
     */
    public interface LocationCallback {
        boolean shouldStop(); // 回调后是否停止定位

        void onLocationReceived(BDLocation location); // 定位成功

        void onLocationError(BDLocation location); // 定位失败
    }

    /**
     * Non-static inner class, so it can read callback and call stopLocating on the owning helper.
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // 167: 服务端定位失败
            if (bdLocation == null || bdLocation.getLocType() == 167) {
                // A null result is passed to onLocationError as null, so implementations must
                // accept a null argument.
                if (callback != null) {
                    callback.onLocationError(bdLocation);
                    if (callback.shouldStop()) {
                        stopLocating();
                    }
                }
            } else if (bdLocation.getLocType() != BDLocation.TypeGpsLocation
                    && bdLocation.getLocType() != BDLocation.TypeNetWorkLocation
                    && bdLocation.getLocType() != BDLocation.TypeOffLineLocation
                    && bdLocation.getLocType() != BDLocation.TypeCacheLocation) { // 67: 离线定位失败, and any other non-success code
                // Any loc type outside the four success kinds (GPS, network, offline, cache)
                // counts as an error, not only the offline failure.
                if (callback != null) {
                    callback.onLocationError(bdLocation);
                    if (callback.shouldStop()) {
                        stopLocating();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onLocationReceived(bdLocation);
                    // Stored after onLocationReceived returns, so during that call getLastLocation
                    // still returns the previous fix.
                    lastLocation = bdLocation;
                    if (callback.shouldStop()) {
                        // Returning true ends locating after this fix; returning false keeps the
                        // client running and sending results to the same callback.
                        stopLocating();
                    }
                }
            }
        }

        @Override
        public void onConnectHotSpotMessage(String message, int state) {
            // Passes the message unchanged to the base listener; no hotspot handling is added.
            super.onConnectHotSpotMessage(message, state);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        }
    }
}
