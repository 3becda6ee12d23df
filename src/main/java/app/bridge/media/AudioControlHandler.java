/*
 * Receives a playback command from the web page as JSON, converts it to a PlayStatus and hands it
 * to the shared SubjectAudioController. Empty input, or JSON that parses to null, is dropped
 * without any reply to the page.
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

@Protocol(name = "CLIENT_AUDIO_CONTROL")
public class AudioControlHandler extends BaseProtocol {

    public AudioControlHandler(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void onCall(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        PlayStatus status = JsonParser.getInstance()
                .fromJson(json, PlayStatus.class);
        if (status != null) {
            SubjectAudioController.getInstance().applyPlayStatus(status);
        }
    }

}
