/*
 * Closes the hosting screen when a web page asks, and can pass a level back to the caller. The
 * level comes from an optional JSON argument. When it is above 1, the result is OK with a "level"
 * extra one lower. For example, level 3 returns 2, while level 1 or 0 sets no result. The activity
 * finishes in the finally block, even after a parse failure.
 */
package app.webapp.clientprotocol;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_EXIT_LEVEL")
public class ExitLevelProtocol extends BaseProtocol {
    public ExitLevelProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String arg) {
        exitByLevel(arg);
    }

    public void exitByLevel(String arg) {
        // Leaves a destroyed activity or the main tab screen open.
        if (ImageLoader2.isActivityDestroyed(activity) || activity instanceof MainTabActivity)
            return;
        try {
            int level = 0;
            if (!StringUtils3.isEmpty(arg)) {
                JSONObject argJson = new JSONObject(arg);
                level = argJson.optInt("level", 0);
            }
            if (level > 1) {
                Intent data = new Intent();
                // The decrement means each screen that finishes counts as one level.
                data.putExtra("level", level - 1);
                activity.setResult(Activity.RESULT_OK, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.finish();
        }
    }
}
