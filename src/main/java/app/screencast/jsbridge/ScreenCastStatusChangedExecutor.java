/*
 * Passes a message from the page to ClassCastScreenManager.requestScreenStatus and reports each
 * progress value back to the page as {"status": n}. execute ignores empty input and prints JSON
 * parse errors. The completion and error callbacks send nothing, so the page only hears progress
 * updates.
 */
package app.screencast.jsbridge;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;
import app.alarm.AlarmEventListener;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_STATUS_CHANGED")
public class ScreenCastStatusChangedExecutor extends BaseProtocol {

    public ScreenCastStatusChangedExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String argString) {
        if (StringUtils3.isEmpty(argString))
            return;
        try {
            JSONObject jsonObject = new JSONObject(argString);
            String message = jsonObject.optString("message");
            // A missing "message" key passes an empty string, not null, because optString defaults
            // to empty.
            startStatusCast(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startStatusCast(String message) {
        ClassCastScreenManager.getInstance().requestScreenStatus(activity, message, true, -1, new AlarmEventListener() {
            @Override
            public void onProgress(int progress) {
                sendStatus(progress);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Uses the one-argument sendResult, so the reply is not addressed to callbackName; a progress
     * of 50 reaches the page as {"status":50}.
     */
    public void sendStatus(int status) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            sendResult(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
