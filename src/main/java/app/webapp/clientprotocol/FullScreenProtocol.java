/*
 * Reads the enabled value from the page's JSON and passes it to the host through
 * callback.setFullScreenMode; empty or non-JSON input, or no callback, changes nothing.
 */
package app.webapp.clientprotocol;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_FULL_SCREEN")
public class FullScreenProtocol extends BaseProtocol {

    public FullScreenProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // A missing key yields 0, so {} passes 0.
            int enabled = json.optInt("enabled");
            if (callback != null) {
                callback.setFullScreenMode(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
