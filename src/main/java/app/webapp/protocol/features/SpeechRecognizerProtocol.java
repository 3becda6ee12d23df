/*
 * Connects a page to speech recognition. execute starts listening through SpeechRecognizerHelper
 * with a listener that turns each result into {text, isLast} and each error into {error}, both
 * sent through triggerEvent. destory stops listening before the base cleanup. The anonymous
 * listener holds a reference to this protocol while listening runs.
 */
package app.webapp.protocol.features;

import android.app.Activity;

import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import app.speech.SpeechRecognizerHelper;

import org.json.JSONObject;

import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

/**
 * Turns the user's speech into text for a page.
 */
@Protocol(name = "CLIENT_SPEECH_RECOGNIZER")
public class SpeechRecognizerProtocol extends BaseProtocol {

    public SpeechRecognizerProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Listens to the user and sends what was recognised to the page: {"text": ..., "isLast": true|false},
     * or {"error": message}.
     */
    @Override
    public void execute(String data) {
        SpeechRecognizerHelper.getInstance().startListening(activity, new RecognizerListener() {
            // Volume changes, speech begin and end, and other engine events are not passed to the
            // page.
            @Override
            public void onVolumeChanged(int volume, byte[] bytes) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                try {
                    JSONObject json = new JSONObject();
                    // Each result is sent as it arrives, and isLast tells the page whether it is
                    // the final one. A null result sends empty text.
                    json.put("text", result == null ? "" : result.getResultString());
                    json.put("isLast", isLast);
                    triggerEvent(json.toString());
                } catch (Exception e) {
                    // A failure while building the event is only logged, and that result is lost
                    // to the page.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(SpeechError error) {
                try {
                    JSONObject json = new JSONObject();
                    // A null error gives an empty message. A null description becomes the text
                    // "null" through String.valueOf.
                    json.put("error", error == null ? "" : String.valueOf(error.getErrorDescription()));
                    triggerEvent(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    @Override
    public void destory() {
        // Listening is stopped before the base class's destory runs.
        SpeechRecognizerHelper.getInstance().stopListening();
        super.destory();
    }
}
