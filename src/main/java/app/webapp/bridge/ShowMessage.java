package app.webapp.bridge;

import android.app.Activity;

import android.text.TextUtils;

import app.widget.ToastUtils2;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Shows a short message from the page.
 */
@Protocol(name = "CLIENT_SHOW_MESSAGE")
public class ShowMessage extends BaseProtocol {

    public ShowMessage(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** data {"message": text} (or the plain text) is shown as a toast. */
    @Override
    public void execute(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String message = data;
        try {
            message = new JSONObject(data).optString("message", data);
        } catch (Exception e) {
            // plain text
        }
        ToastUtils2.showToast(activity, message);
    }
}
