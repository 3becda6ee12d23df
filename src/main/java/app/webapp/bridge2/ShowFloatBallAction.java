/*
 * Shows the assistant ball by attaching the shared manager to the application context, or hides
 * its float window, depending on what the page asks.
 */
package app.webapp.bridge2;

import android.app.Activity;

import app.course.api.SmartAssistantManager;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Shows ({"show":1}) or hides the floating smart assistant ball.
 */
@Protocol(name = "CLIENT_SHOW_FLOAT_BALL")
public class ShowFloatBallAction extends BaseProtocol {

    public ShowFloatBallAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        JSONObject json;
        try {
            // Null or empty data is read as "{}". Only text that cannot be parsed is ignored.
            json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        } catch (Exception e) {
            return;
        }
        // show defaults to 1, so {} shows the ball. Only a show value other than 1 that is
        // actually present hides it.
        if (json.optInt("show", 1) == 1) {
            SmartAssistantManager.getInstance().attach(activity.getApplicationContext());
        } else {
            SmartAssistantManager.getInstance().hideFloatWindow();
        }
    }
}
