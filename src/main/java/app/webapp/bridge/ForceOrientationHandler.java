/*
 * Passes the integer "Orientation" from the page's CLIENT_FORCE_ORIENTATION JSON to
 * callback.setScreenOrientation, with a missing key giving 0. Empty input or unparsable JSON
 * changes nothing.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.net.http2.StringUtils3;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_FORCE_ORIENTATION")
public class ForceOrientationHandler extends BaseProtocol {

    private void forceOrientation(String jsonData) {
        if (StringUtils3.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int orientation = jsonObject.optInt("Orientation", 0);
            // The inherited callback may be null, and the request is then dropped without any
            // reply.
            if (callback != null) {
                callback.setScreenOrientation(orientation);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ForceOrientationHandler(Activity activity, WebClient webClient){
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        forceOrientation(data);
    }
}
