/*
 * Applies a control command from the web app to an audio live session. invoke parses the JSON into
 * VoiceControl and checks that its liveId matches the session the command targets: LivePlayer for
 * audioLiveType 2, or the VoiceFloatWindow for type 1. On a mismatch it shows a not-same-live
 * toast. Type 1 then reopens VoiceActivity with the float window's stored voice parameters, while
 * other types map controlCode onto LivePlayer pause, play, release, mute and unmute.
 */
package app.bridge.media;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.ControlConfig;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.live.voicelive.VoiceControl;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.live.player2.LivePlayer;
import app.live.player2.VoiceFloatWindow;
import app.widget.ToastUtils2;
import json.JsonParser;

// 音频直播的控制
@Protocol(name = "CLIENT_VOICE_LIVE_CONTROL")
public class VoiceLiveControlAction extends BaseProtocol {

    public VoiceLiveControlAction(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void invoke(String param) {
        // A finishing host, an empty parameter, unparseable JSON or a missing controlConfig each
        // end the call with no feedback.
        if (hostActivity.isFinishing()) return;
        if (TextUtils.isEmpty(param)) return;
        VoiceControl voiceControl = JsonParser.getInstance().fromJson(param, VoiceControl.class);
        if (voiceControl == null) return;
        String liveId = voiceControl.getLiveId();
        ControlConfig controlConfig = voiceControl.getControlConfig();
        if (controlConfig == null) return;
        int type = controlConfig.getAudioLiveType();
        if (type == 2 && !LivePlayer.getInstance().isSameLive(liveId)) {
            ToastUtils2.show(hostActivity, R.string.vl_not_same_live);
            return;
        }
        if (type == 1 && !VoiceFloatWindow.getInstance(hostActivity).isSameFloatLive(liveId)) {
            ToastUtils2.show(hostActivity, R.string.vl_not_same_live);
            return;
        }
        int code = controlConfig.getControlCode();
        // For type 1 the control code is not used; the command only reopens the voice screen. It
        // is skipped when the float window holds no live id or no parameters.
        if (type == 1) {
            if (VoiceFloatWindow.getInstance(hostActivity).getLiveIdValue() == null) return;
            if (VoiceFloatWindow.getInstance(hostActivity).getVoiceParams() == null) return;
            Intent intent = new Intent(hostActivity, VoiceActivity.class);
            intent.putExtra("voiceParams",
                    VoiceFloatWindow.getInstance(hostActivity).getVoiceParams());
            hostActivity.startActivity(intent);
            return;
        }
        // Codes are compared with enum ordinals, so the numbers the web app sends must follow
        // CCEnum declaration order. A code that matches no listed constant does nothing.
        if (ControlConfig.CCEnum.PAUSE.ordinal() == code) {
            LivePlayer.getInstance().pause();
        } else if (ControlConfig.CCEnum.PLAY.ordinal() == code) {
            LivePlayer.getInstance().start();
        } else if (ControlConfig.CCEnum.RELEASE.ordinal() == code) {
            LivePlayer.getInstance().stop();
            LivePlayer.getInstance().release();
        } else if (ControlConfig.CCEnum.MUTE.ordinal() == code) {
            LivePlayer.getInstance().setMuted(true);
        } else if (ControlConfig.CCEnum.NOTE_MUTE.ordinal() == code) {
            LivePlayer.getInstance().setMuted(false);
        }
    }
}
