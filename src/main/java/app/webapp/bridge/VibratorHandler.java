/*
 * Vibrates the device for a duration the page supplies in milliseconds, defaulting to 200 when the
 * message is blank, malformed or lacks the key.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.util2.CommonUtils2;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SENSOR_VIBRATOR")
public class VibratorHandler extends BaseProtocol {

    public VibratorHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String msg) {

        long milliseconds = 200;
        try {
            if (CommonUtils2.isNotBlank(msg)) {
                JSONObject json = new JSONObject(msg);
                // optLong falls back to 200 when the key is missing or not a number.
                milliseconds = json.optLong("milliseconds", 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zero or a negative duration means no vibration.
        if (milliseconds <= 0) {
            return;
        }
        try {
            Vibrator vibrator = (Vibrator) getFragment().getActivity().getApplication()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            if (null != vibrator) {
                vibrator.vibrate(milliseconds);
            }
        } catch (Throwable e) {
            return;
        }
    }
}
