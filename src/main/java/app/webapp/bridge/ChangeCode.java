package app.webapp.bridge;

import android.app.Activity;

import android.text.TextUtils;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Changes the text encoding the page is shown in.
 */
@Protocol(name = "CLIENT_CHANGE_CODE")
public class ChangeCode extends BaseProtocol {

    public ChangeCode(Activity activity, WebClient client) {
        super(activity, client);
    }

    /** data {"code": "GBK"} (or the plain name) sets the text encoding of the page and reloads it. */
    @Override
    public void execute(String data) {
        if (TextUtils.isEmpty(data) || client == null || client.getWebView() == null) {
            return;
        }
        String code = data;
        try {
            code = new JSONObject(data).optString("code", data);
        } catch (Exception e) {
            // plain name
        }
        client.getWebView().getSettings().setDefaultTextEncodingName(code);
        client.getWebView().reload();
    }
}
