/*
 * Lets the web page forbid or allow leaving the screen by swipe, by forwarding true or false to
 * the listener. Without a listener the request is dropped.
 */
package app.webapp.clientprotocol;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SWIPE_EXIT")
public class SwipeExitProtocol extends BaseProtocol {
    public SwipeExitProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String arg) {
        applySwipeExitFlag(arg);
    }

    public void applySwipeExitFlag(String arg) {
        // A null or empty argument leaves the current setting unchanged.
        if (StringUtils3.isNullOrEmpty(arg))
            return;
        try {
            JSONObject argObj = new JSONObject(arg);
            // Only 1 forbids swiping; 0, any other value or a missing key allows it.
            int swipeForbidden = argObj.optInt("forbiddenFlag", 0); /*0：不禁止；1：禁止*/
            if (1 == swipeForbidden) {
                if (listener != null) {
                    listener.setSwipeExitForbidden(true);
                }
            } else {
                if (listener != null) {
                    listener.setSwipeExitForbidden(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
