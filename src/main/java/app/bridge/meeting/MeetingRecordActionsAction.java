/*
 * Keeps the deprecated CLIENT_MEETING_RECORD_ACTIONS call answering but inert. invoke ignores its
 * parameter and only shows a toast saying the JS method is deprecated, and no result is sent back.
 */
package app.bridge.meeting;

import android.app.Activity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.widget.ToastUtils2;

/**
 * 视频会议录制配置
 */
@Protocol(name = "CLIENT_MEETING_RECORD_ACTIONS")
@Deprecated
public class MeetingRecordActionsAction extends BaseProtocol {

    public MeetingRecordActionsAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String param) {
        ToastUtils2.show(hostActivity, hostActivity.getResources().getString(R.string.string_deprecated_js_executor));
    }
}
