/*
 * A deprecated bridge call: whatever params arrive, execute ignores them and only shows the
 * deprecation string as a toast.
 */
package app.note.protocol;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.widget.ToastUtils2;
import app.chat.mediapick.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_HYNOTE")
@Deprecated
public class OpenHynoteProtocol extends BaseProtocol {
    public OpenHynoteProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    public void execute(String params) {
        ToastUtils2.showToast(activity, activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
