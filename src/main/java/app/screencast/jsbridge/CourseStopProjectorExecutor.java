/*
 * Handles the COURSE_STOP_PROJECTOR bridge call by showing one fixed string resource as a toast;
 * the argument is never read and nothing is sent back, so every payload gives the same result.
 */
package app.screencast.jsbridge;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

@Protocol(name = "COURSE_STOP_PROJECTOR")
public class CourseStopProjectorExecutor extends BaseProtocol {
    public CourseStopProjectorExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String argInteger) {
        ToastUtils2.showToast(activity,activity.getResources().getString(R.string.string_deprecated_js_executor));
    }

}
