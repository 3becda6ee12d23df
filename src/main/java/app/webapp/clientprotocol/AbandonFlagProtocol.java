/*
 * Closes the hosting screen when a web page asks, first marking the result OK if the page's JSON
 * argument has abandonFlag 1. The screen finishes in the finally block, so a malformed argument
 * still closes it, just without a result.
 */
package app.webapp.clientprotocol;

import android.app.Activity;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_ABANDON_FLAG")
public class AbandonFlagProtocol extends BaseProtocol {
    public AbandonFlagProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String arg) {
        finishIfAbandoned(arg);
    }

    public void finishIfAbandoned(String arg) {
        // Returns without finishing when the activity is reported destroyed or is the main tab
        // screen, so a page can never close the main tabs this way.
        if (ImageLoader2.isActivityDestroyed(activity) || activity instanceof MainTabActivity)
            return;

        try {
            // An empty argument skips parsing and leaves the flag at 0.
            int abandonFlag = 0;
            if (!StringUtils3.isEmpty(arg)) {
                JSONObject argJson = new JSONObject(arg);
                abandonFlag = argJson.optInt("abandonFlag", 0);
            }

            // Any value but 1, for example 0 or 2, finishes without calling setResult here.
            if (abandonFlag == 1) {
                activity.setResult(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.finish();
        }

    }
}
