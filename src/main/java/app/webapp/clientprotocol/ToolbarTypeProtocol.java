/*
 * Reads toolbarType from the page's JSON and applies it through callback.setTopbarType, only while
 * the callback reports isAdded.
 */
package app.webapp.clientprotocol;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TOOLBAR_TYPE")
public class ToolbarTypeProtocol extends BaseProtocol {

    public ToolbarTypeProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // -1 is the default for a missing key and leaves the toolbar unchanged; e.g.
            // {"toolbarType":2} passes 2.
            int type = json.optInt("toolbarType", -1);
            if (type != -1) {
                if (callback != null && callback.isAdded()) {
                    callback.setTopbarType(type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
