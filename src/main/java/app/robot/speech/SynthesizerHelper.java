/*
 * Holds one shared iFlytek SpeechSynthesizer for text-to-speech. init must run before speak: it
 * initialises the speech utility, creates the synthesizer once and applies cloud voice settings.
 * speak and stopSpeaking do nothing while the field is null. release stops playback, destroys the
 * instance and clears the field, so a later init creates a fresh one.
 */
package app.robot.speech;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import app.speech.SpeechInit;

public class SynthesizerHelper {

    public static SpeechSynthesizer synthesizer;

    public SynthesizerHelper() {
        throw new UnsupportedOperationException();
    }

    public static void init(Context context, InitListener listener) {
        SpeechInit.initUtility(context.getApplicationContext());
        if (synthesizer == null) {
            // The listener is used only when the instance is created; a later init call with a
            // different listener does not replace it. The settings below are still reapplied on
            // every call.
            synthesizer = SpeechSynthesizer.createSynthesizer(context, listener);
        }

        if (synthesizer != null) {
            synthesizer.setParameter("params", null);
            synthesizer.setParameter("engine_type", "cloud");
            synthesizer.setParameter("voice_name", "xiaoyan");
            synthesizer.setParameter("speed", "70");
            synthesizer.setParameter("pitch", "50");
            synthesizer.setParameter("volume", "50");
            synthesizer.setParameter("stream_type", "3");
            synthesizer.setParameter("request_audio_focus", "true");
        }
    }

    public static void stopSpeaking() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
    }

    public static void speak(String text, SynthesizerListener listener) {
        if (synthesizer != null) {
            synthesizer.startSpeaking(text, listener);
        }
    }

    public static void release() {
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            // 退出时释放连接
            synthesizer.destroy();
            synthesizer = null;
        }
    }


}
