package app.webapp.bridge;

import android.app.Activity;

import app.chat.mediapick.BackInterceptCallback;
import app.chat.mediapick.BridgeListener;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Lets the page handle the back key itself.
 */
@Protocol(name = "CLIENT_ANDROID_BACK_INTERCEPT")
public class AndroidBackIntercept extends BaseProtocol {

    public AndroidBackIntercept(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * data {"intercept": 1}: the back key no longer closes the page but is sent to it as this event;
     * {"intercept": 0} gives the back key back to the viewer.
     */
    @Override
    public void execute(String data) {
        int intercept = 0;
        try {
            intercept = new JSONObject(data).optInt("intercept", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!(activity instanceof BridgeListener)) {
            return;
        }
        if (intercept == 1) {
            ((BridgeListener) activity).onCheck(new BackInterceptCallback() {
                @Override
                public boolean check() {
                    triggerEvent("{\"back\":1}");
                    return true;
                }
            });
        } else {
            ((BridgeListener) activity).onCheck(null);
        }
    }
}
