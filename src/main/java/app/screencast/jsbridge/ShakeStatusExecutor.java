/*
 * Reports device shakes to the web page through the accelerometer. The constructor looks up the
 * sensor manager and accelerometer. The "enable" field of each call then registers or unregisters
 * a listener. The listener calls sendResult with callbackName and {"shakeState":1} whenever one
 * axis exceeds the threshold, but only while enabled and not paused. onPause unregisters the
 * listener and marks the page paused, onResume registers it again, and destory unregisters it.
 */
package app.screencast.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.chat.mediapick.BaseProtocol;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SHAKE_STATUS")
public class ShakeStatusExecutor extends BaseProtocol {
    /**
     * Only 1 allows reporting; the listener checks this on every event, so a registered listener
     * sends nothing otherwise.
     */
    public int shakeEnable;
    /**
     * -1 until the first pause or resume, 1 while paused, 0 after resuming; only 1 blocks
     * reporting.
     */
    public int pausedFlag = -1;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public ShakeSensorListener shakeListener;

    public ShakeStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);

        initSensor();
    }

    @Override
    public void execute(String data) {
        applyEnable(data);
    }

    @Override
    public void destory() {
        super.destory();
        unregisterListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        pausedFlag = 1;

        unregisterListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        pausedFlag = 0;

        // Registers even when shakeEnable is not 1; the shakeEnable check inside the listener then
        // suppresses any results.
        registerListener();
    }

    private void applyEnable(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing key gives 0, which unregisters the listener.
            shakeEnable = jsonObject.optInt("enable");
            if (shakeEnable == 1) {
                registerListener();
            } else {
                unregisterListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, a state of 1 produces {"shakeState":1}.
     */
    private String toShakeStateJson(int shakeState) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("shakeState", shakeState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void initSensor() {
        // 传感器管理器
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // 加速度传感器
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    private void registerListener() {
        // Repeated enable calls reuse one listener object instead of creating a new one each time.
        if (shakeListener == null) {
            shakeListener = new ShakeSensorListener();
        }
        // 为加速度传感器注册监听器
        sensorManager.registerListener(shakeListener, accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterListener() {
        if (shakeListener != null) {
            sensorManager.unregisterListener(shakeListener, accelerometer);
            // Clearing the field lets the null check make a second unregister call do nothing, and
            // the next register creates a new listener.
            shakeListener = null;
        }
    }

    public class ShakeSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Values are acceleration in m/s² along x, y and z, including gravity; a device at
                // rest reads about 9.8 on one axis, below 17, so it does not count as a shake.
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // 任一方向的加速度超过阈值即视为摇晃
                if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                    // Every sample above the threshold sends a result, so one physical shake can
                    // send several.
                    if (shakeEnable == 1 && pausedFlag != 1) {
                        sendResult(callbackName, toShakeStateJson(1));
                    }
                }
            }
        }


        /**
         * Changes in accuracy do not affect shake detection, so nothing is done here.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
