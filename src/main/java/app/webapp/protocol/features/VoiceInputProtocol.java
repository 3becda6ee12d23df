package app.webapp.protocol.features;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

/**
 * Turns the user's speech into text for a page: the same listening as CLIENT_SPEECH_RECOGNIZER, under the page's
 * voice-input command.
 */
@Protocol(name = "CLIENT_VOICE_INPUT")
public class VoiceInputProtocol extends SpeechRecognizerProtocol {

    public VoiceInputProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }
}
