/*
 * Handles the deprecated CLIENT_OPEN_GROUP_TASK call by ignoring its params and showing a toast
 * with the app's deprecated-call message, without opening any screen.
 */
package app.webapp.protocol.group;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.widget.ToastUtils2;
import app.chat.mediapick.BaseProtocol;

@Deprecated
@Protocol(name = "CLIENT_OPEN_GROUP_TASK")
public class GroupTaskProtocol extends BaseProtocol {
    public GroupTaskProtocol(Activity context, WebClient webViewDelegate) {
        super(context, webViewDelegate);
    }

    @Override
    public void handleCall(String params) {
        ToastUtils2.showToast(context, context.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
