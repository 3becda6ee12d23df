/*
 * Answers a page query with the cast manager's current status, wrapped as {"status": n} and sent
 * to the request's callbackName. The argument is passed along but never read, so any payload gets
 * the same reply; failures are only printed.
 */
package app.screencast.jsbridge;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_STATUS")
public class ScreenCastStatusExecutor extends BaseProtocol {

    public ScreenCastStatusExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String argString) {
        sendCastStatus(argString);
    }

    private void sendCastStatus(String argString) {
        try {
            // Read fresh on every call; this handler caches no status.
            int status = ClassCastScreenManager.getInstance().getStatus();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            // The reply goes to callbackName, unlike the status change executor, which answers
            // under its own event name.
            sendResult(callbackName, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
