/*
 * Parses the page's JSON and then either opens the cast helper's floating window with the given
 * url or closes it. Both calls go to the helper's shared instance.
 */
package app.webapp.bridge2;

import android.app.Activity;

import app.study.misavio.PptCastHelper;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

import app.chat.mediapick.BaseProtocol;

/**
 * Shows ({"show":1,"url"}) or closes ({"show":0}) the floating courseware window of a screen cast.
 */
@Protocol(name = "CLIENT_CHANGE_OVERLAY_EVENT")
public class ChangeOverlayEventAction extends BaseProtocol {

    public ChangeOverlayEventAction(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        JSONObject json;
        try {
            // Null or empty data is read as "{}" and so falls through to close. Text that is not
            // valid JSON is ignored and gets no reply.
            json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        } catch (Exception e) {
            return;
        }
        // Only a show value of exactly 1 opens the window. A missing show, 0 or any other number
        // closes it.
        if (json.optInt("show") == 1) {
            PptCastHelper.getInstance().open(activity, json.optString("url"), 1);
        } else {
            PptCastHelper.getInstance().close();
        }
    }
}
