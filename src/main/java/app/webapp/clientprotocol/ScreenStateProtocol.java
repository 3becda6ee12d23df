/*
 * Answers the page with whether the host reports the screen state as on, ignoring the request
 * parameters.
 */
package app.webapp.clientprotocol;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_STATE")
public class ScreenStateProtocol extends BaseProtocol {

    public ScreenStateProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        try {
            // Replies {"stateFlag":1} or {"stateFlag":0}; without a callback the reply is the
            // empty object {}.
            JSONObject json = new JSONObject();
            if (callback != null) {
                int flag = callback.isScreenStateOn() ? 1 : 0;
                json.put("stateFlag", flag);
            }
            sendResult(protocolName, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
