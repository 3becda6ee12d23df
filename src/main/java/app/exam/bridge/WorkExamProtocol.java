/*
 * Handles the deprecated CLIENT_TEACHER_OPEN_WORKOREXAM web call by showing a toast with the
 * string_deprecated_js_executor text instead of doing any work.
 */
package app.exam.bridge;

import android.app.Activity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;

@Protocol(name = "CLIENT_TEACHER_OPEN_WORKOREXAM")
@Deprecated
public class WorkExamProtocol extends BaseProtocol {


    public WorkExamProtocol(Activity activity, WebClient wc) {
        super(activity, wc);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

    }


    /**
     * Overrides execute, not handleCall, and ignores the argument.
     */
    @Override
    public void execute(String arg) {
        ToastUtils2.showToast(activity,activity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
