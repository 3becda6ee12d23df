/*
 * Sets the toolbar title from a JSON request: execute reads the webTitle field, and setWebTitle
 * passes it to the callback only when it has text and a callback exists.
 */
package app.webapp.clientprotocol;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

//设置标题
@Protocol(name = "CLIENT_TOOLBAR_TITLE")
public class TitleProtocol extends BaseProtocol {

    public TitleProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        // Null or empty params end the call early, leaving the current title unchanged.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            // optString yields an empty string when webTitle is missing, which the hasText check
            // in setWebTitle then stops.
            String webTitle = json.optString("webTitle");
            setWebTitle(webTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setWebTitle(String webTitle) {
        // The title is passed on only when hasText is true for it.
        if (StringUtils3.hasText(webTitle) && callback != null) {
            callback.setToolbarTitle(webTitle);
        }
    }
}
