/*
 * Answers the web page with whether the quick-recording floating window is showing, as
 * {"status":1} when it is and {"status":0} otherwise. The reply is not sent once the activity is
 * finishing.
 */
package app.webapp.protocol.voicelive;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.voice.AudioRecordManager;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

/**
 * 获取快速录制悬浮窗状态协议
 *
 */
@Protocol(name = "CLIENT_SPEED_LESSON_AUDIO_STATUS")
public class SpeedLessonAudioStatus extends BaseProtocol {

    public SpeedLessonAudioStatus(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private String buildStatusJson() {
        JSONObject statusJson = new JSONObject();
        try {
            // Writing 0 first means an exception while querying AudioRecordManager still leaves a
            // reply with status 0.
            statusJson.put("status", 0);
            boolean isShowing = AudioRecordManager.getInstance().isFloatViewShowing();
            if (isShowing) {
                statusJson.put("status", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusJson.toString();
    }

    @Override
    public void execute(String params) {
        if(activity.isFinishing()){
            return;
        }
        sendResult(buildStatusJson());
    }


}
