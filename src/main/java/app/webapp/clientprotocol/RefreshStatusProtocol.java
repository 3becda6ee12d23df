/*
 * Asks WebViewerUtil to refresh its fragments when the page sends status 1. Other values, a
 * missing key or bad JSON do nothing.
 */
package app.webapp.clientprotocol;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

import org.json.JSONObject;

@Protocol(name = "CLIENT_REFRESH_STATUS")
public class RefreshStatusProtocol extends BaseProtocol {
    public RefreshStatusProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String arg) {
        try {
            JSONObject argObj = new JSONObject(arg);
            int refreshStatus = argObj.optInt("status");
            if(refreshStatus == 1) {
                // The status passed on is always 1, since only that value reaches this line.
                WebViewerUtil.getInstance().refreshFragments(refreshStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
