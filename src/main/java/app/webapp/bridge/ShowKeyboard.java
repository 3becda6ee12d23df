package app.webapp.bridge;

import android.app.Activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Shows or hides the soft keyboard for the page's input.
 */
@Protocol(name = "CLIENT_SHOW_KEYBOARD")
public class ShowKeyboard extends BaseProtocol {

    public ShowKeyboard(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** data {"show": 1} (or nothing) shows the soft keyboard for the page, {"show": 0} hides it. */
    @Override
    public void execute(String data) {
        int show = 1;
        if (!TextUtils.isEmpty(data)) {
            try {
                show = new JSONObject(data).optInt("show", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (client == null || client.getWebView() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show == 1) {
            client.getWebView().requestFocus();
            imm.showSoftInput(client.getWebView(), InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(client.getWebView().getWindowToken(), 0);
        }
    }
}
