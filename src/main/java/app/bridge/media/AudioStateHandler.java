/*
 * Answers a page query with the current playback state: on any non-empty argument it reads the
 * PlayStatus from SubjectAudioController, serializes it and sends it back under protocolName. The
 * argument's contents are never read, and no reply is sent when there is no status.
 */
package app.bridge.media;

import android.app.Activity;

import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.net.http2.StringUtils3;
import json.JsonParser;
import subject.audio.SubjectAudioController;

@Protocol(name = "CLIENT_AUDIO_STATE")
public class AudioStateHandler extends BaseProtocol {

    public static final String PROTOCOL_NAME = "CLIENT_AUDIO_STATE";

    public AudioStateHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onCall(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        PlayStatus status = SubjectAudioController.getInstance().getPlayStatus();
        if (status != null) {
            sendResult(protocolName, JsonParser.getInstance().toJson(status));
        }
    }

}
