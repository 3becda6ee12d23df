/*
 * Answers the web page's CLIENT_GOTO_HOME_TAB request only by showing a toast with a deprecation
 * message; it does no navigation and sends no reply.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;

/**
 * 废弃协议
 */
@Protocol(name = "CLIENT_GOTO_HOME_TAB")
@Deprecated
public class DeprecatedHomeTabProtocol extends BaseProtocol {

    public DeprecatedHomeTabProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String data) {
        // The message comes from string resources, so it follows the device language.
        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
