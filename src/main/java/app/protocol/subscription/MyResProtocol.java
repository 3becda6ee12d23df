/*
 * Deprecated handler for CLIENT_OPEN_MYRES that opens nothing: every call ignores the payload and
 * shows a toast with the string_deprecated_js_executor message.
 */
package app.protocol.subscription;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;

@Deprecated
@Protocol(name = "CLIENT_OPEN_MYRES")
public class MyResProtocol extends BaseProtocol {
    public MyResProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(final String json) {
        ToastUtils2.showToast(hostActivity, hostActivity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
