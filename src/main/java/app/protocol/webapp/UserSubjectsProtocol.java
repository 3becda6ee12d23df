/*
 * Starts ResSubjectActivity with the current activity, the source label "protocol" and the value
 * 1. The params are ignored, so any input, null included, opens it.
 */
package app.protocol.webapp;

import android.app.Activity;

import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * CLIENT_USER_SUBJECTS
 * { }
 */
@Protocol(name = "CLIENT_USER_SUBJECTS")
public class UserSubjectsProtocol extends BaseProtocol {
    public UserSubjectsProtocol(Activity activity, WebClient pageClient) {
        super(activity, pageClient);
    }

    @Override
    public void handle(String params) {
        ResSubjectActivity.start(getActivity(),"protocol",1);
    }
}
