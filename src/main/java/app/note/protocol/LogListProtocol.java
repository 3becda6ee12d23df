/*
 * Opens the work log screen when the web page makes this bridge call, and never reads the params
 * string.
 */
package app.note.protocol;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.attachment.popup.WorkLogLauncher;
import app.chat.mediapick.BaseProtocol;

@Protocol(name = "CLIENT_OPEN_LOG_LIST")
public class LogListProtocol extends BaseProtocol {

    public LogListProtocol(Activity activity, WebClient jsBridge) {
        super(activity, jsBridge);
    }

    @Override
    public void execute(String params) {
        // A fast repeated tap returns early, so a burst of clicks opens only one work log screen.
        if (CommonUtils.isFastClick()) {
            return;
        }
        WorkLogLauncher.openWorkLog(activity);
    }
}
