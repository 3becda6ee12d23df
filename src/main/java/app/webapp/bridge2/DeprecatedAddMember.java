/*
 * Answers a retired web-page command with a deprecation toast only; the message is ignored and
 * nothing is sent back to the page.
 */
package app.webapp.bridge2;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;

@Deprecated
@Protocol(name = "CLIENT_ADD_MEMBER")
public class DeprecatedAddMember extends BaseProtocol {
    public static final int REQUEST_CODE_ADD_MEMBER = 0xffe8;
    public WebClient webClient;
    public Activity activity;

    /**
     * Also keeps the activity and client in this class's own public fields.
     */
    public DeprecatedAddMember(Activity activity, WebClient client) {
        super(activity, client);
        this.activity = activity;
        webClient = client;
    }

    @Override
    public void execute(String msg) {
        ToastUtils2.showToast(activity,activity.getResources().getString(R.string.string_deprecated_js_executor));
    }


}
