package app.webapp.bridge;

import android.app.Activity;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Tells the page the height of the status bar, for pages drawn under it.
 */
@Protocol(name = "CLIENT_STATUS_BAR_HEIGHT")
public class StatusBarHeight extends BaseProtocol {

    public StatusBarHeight(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** Replies {"height": status bar height in dp}. */
    @Override
    public void execute(String data) {
        int height = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        try {
            JSONObject json = new JSONObject();
            json.put("height", Math.round(height / density));
            triggerEvent(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
