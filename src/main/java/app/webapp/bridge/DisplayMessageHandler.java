/*
 * Shows a short toast with the "message" text from the page's CLIENT_DISPLAY_MESSAGE JSON. Empty
 * input, unparsable JSON or an empty message shows nothing; parse errors are only printed.
 */
package app.webapp.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.widget.ToastUtils2;
import app.chat.mediapick.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_DISPLAY_MESSAGE")
public class DisplayMessageHandler extends BaseProtocol {

    public DisplayMessageHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        showMessage(data);
    }

    public void showMessage(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String message = jsonObject.optString("message");
            int gravity = jsonObject.optInt("gravity", 0);
            if (!TextUtils.isEmpty(message)) {
                // A gravity of 1 centers the toast with zero offset. Any other value, including
                // the default 0 when the key is missing, uses ToastUtils2's default placement.
                if (gravity == 1) {
                    ToastUtils2.showToast(getActivity(), message,
                            Toast.LENGTH_SHORT, false, Gravity.CENTER, 0);
                } else {
                    ToastUtils2.showToast(getActivity(), message, Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
