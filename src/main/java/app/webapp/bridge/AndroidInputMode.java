package app.webapp.bridge;

import android.app.Activity;

import android.view.WindowManager;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Sets how the page moves when the soft keyboard shows.
 */
@Protocol(name = "CLIENT_ANDROID_INPUT_MODE")
public class AndroidInputMode extends BaseProtocol {

    public AndroidInputMode(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** data {"mode": 1} resizes the page for the keyboard, {"mode": 0} pans it. */
    @Override
    public void execute(String data) {
        int mode = 1;
        try {
            mode = new JSONObject(data).optInt("mode", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.getWindow().setSoftInputMode(mode == 0
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
