/*
 * Answers a retired web-page command by showing only a deprecation toast from string resources;
 * the message is ignored and nothing is sent back to the page.
 */
package app.webapp.bridge;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;

@Deprecated
@Protocol(name = "CLIENT_POST_DATAINFO")
public class DeprecatedDataInfo extends BaseProtocol {

    public DeprecatedDataInfo(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String msg) {
        ToastUtils2.showToast(activity,activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
