/*
 * Streams gyroscope rotation to the web page. A request with enable 1 starts the GyroListener with
 * the shared callback, and any other value stops it. Each rotation reading is sent back to the
 * page as JSON through sendResult. Pausing stops the sensor, and resuming starts it again.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.sensor.GyroListener;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_GYROSCOPE_ROTATE_CHANGE")
public class GyroscopeProtocol extends BaseProtocol {

    //0: 关闭, 1: 开启
    public int enabled;

    public GyroscopeProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void setEnabled(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing enable key reads as 0, which stops the sensor; a parse error is printed
            // and leaves the sensor as it was.
            enabled = jsonObject.optInt("enable");
            if (enabled == 1) {
                sensor.start(listener);
            } else {
                sensor.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle(String data) {
        setEnabled(data);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensor.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        sensor.start(listener);
    }

    /**
     * The sensor and its callback are created with the instance, so handle, onPause and onResume
     * all act on the same listener.
     */
    public GyroListener sensor = new GyroListener();
    public GyroListener.RotationCallback listener = new GyroListener.RotationCallback() {
        @Override
        public void onRotation(double gx, double gy, double gz) {
            String json = toJson(gx, gy, gz);
            sendResult(json);
        }
    };

    private String toJson(double gx, double gy, double gz) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("", gx);
            jsonObject.put("", gy);
            jsonObject.put("", gz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
