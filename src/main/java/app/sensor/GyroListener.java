/*
 * Forwards gyroscope readings from the Android sensor service to a single callback, with every
 * axis sign flipped. start stores the callback, fetches the SensorManager from the application
 * context if none is held, and registers the shared listener at game-rate delay. stop unregisters
 * the listener and drops both the manager and the callback, so the next start fetches the manager
 * again.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.lifecycle.AppManager;

public class GyroListener {
    public SensorManager sensorManager;
    public RotationCallback callback;
    public SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    // The callback is null after stop, so an event that arrives late is dropped.
                    if (callback != null) {
                        float[] values = sensorEvent.values.clone();
                        // Each axis is negated and widened to double, so a reading of (0.5, -0.2,
                        // 0) reaches the callback as (-0.5, 0.2, 0).
                        callback.onRotation(-values[0], -values[1], -values[2]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    public void start(RotationCallback callback) {
        this.callback = callback;
        if (sensorManager == null) {
            sensorManager = (SensorManager) AppManager.getInstance().getApp().getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        sensorManager.registerListener(listener, sensor, sensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
        sensorManager = null;
        callback = null;
    }

    public interface RotationCallback {
        void onRotation(double x, double y, double z);
    }
}
