/*
 * Handles the CLIENT_PROJECTOR_FILE bridge call by showing one fixed string resource as a toast.
 * Unlike its sibling handlers it extends CommonProtocolExecutor, and its argument is never read.
 */
package app.screencast.jsbridge;

import android.app.Activity;

import app.chat.mediapick.common.CommonProtocolExecutor;
import app.widget.ToastUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

// v运行态已废弃
@Protocol(name = "CLIENT_PROJECTOR_FILE")
public class ProjectorFileExecutor extends CommonProtocolExecutor {
    public ProjectorFileExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String argInteger) {
        ToastUtils2.showToast(activity,activity.getResources().getString(R.string.string_deprecated_js_executor));
    }

}
