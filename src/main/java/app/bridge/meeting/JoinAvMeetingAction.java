/*
 * Handles CLIENT_JOIN_AV_MEETING by passing the raw parameter to MeetingUtils.joinMeetingChecked.
 * Calls that follow a previous click too quickly, or that carry an empty parameter, are dropped
 * first.
 */
package app.bridge.meeting;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.meeting.ui.MeetingUtils;
import app.net.http2.StringUtils3;

/**
 * 视频会议
 */
@Protocol(name = "CLIENT_JOIN_AV_MEETING")
public class JoinAvMeetingAction extends BaseProtocol {

    public JoinAvMeetingAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    private void joinMeeting(String param){
        // This check runs before the parameter check, so a rapid repeat is ignored even when its
        // parameter is valid.
        if(CommonUtils.isFastClick()){
            return;
        }
        if (StringUtils3.isEmpty(param)){
            return;
        }
        MeetingUtils.joinMeetingChecked(hostActivity, param);
    }

    @Override
    public void invoke(String param) {
        joinMeeting(param);
    }
}
