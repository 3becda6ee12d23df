/*
 * Reports to the web page which kind of live, if any, is active. It sends status 0 when neither
 * VoiceFloatWindow nor LivePlayer holds a live id. It sends status 1 with the voice live's id when
 * the floating window holds one, and status 2 with the player's id when only the player does. No
 * reply is sent once the activity is finishing.
 */
package app.webapp.protocol.voicelive;

import android.app.Activity;

import app.chat.mediapick.BaseProtocol;
import app.live.player2.LivePlayer;
import app.live.player2.VoiceFloatWindow;
import app.net.http2.StringUtils3;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

/**
 * 直播状态协议
 *
 */
@Protocol(name = "CLIENT_VOICE_LIVE_STATUS")
public class VoiceLiveStatus extends BaseProtocol {

    public VoiceLiveStatus(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    private String buildStatusJson() {
        String voiceLiveId = VoiceFloatWindow.getInstance(activity).getLiveIdValue();
        String livePlayLiveId = LivePlayer.getInstance().getLiveId();

        JSONObject statusJson = new JSONObject();
        try {
            // The floating window is checked before the player. For example, with voice id "a" and
            // player id "b" the reply is status 1 with liveId "a". Status 2 comes only when the
            // voice id is empty.
            if (StringUtils3.isEmpty(voiceLiveId) && StringUtils3.isEmpty(livePlayLiveId)) {
                statusJson.put("status", 0);
            } else if (!StringUtils3.isEmpty(voiceLiveId)) {
                statusJson.put("liveId", voiceLiveId);
                statusJson.put("status", 1);
            } else if (!StringUtils3.isEmpty(livePlayLiveId)) {
                statusJson.put("liveId", livePlayLiveId);
                statusJson.put("status", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusJson.toString();
    }

    @Override
    public void execute(String params) {
        if (activity.isFinishing()) {
            return;
        }
        sendResult(buildStatusJson());
    }


}
