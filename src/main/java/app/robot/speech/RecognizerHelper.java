/*
 * Wraps one shared iFlytek SpeechRecognizer in static methods. startListening initialises the
 * speech utility, creates the recognizer on first use with the application context, reapplies
 * cloud Mandarin dictation settings and starts a session that reports to the caller's listener.
 * stopListening, cancelListening and release all act on the same static field and do nothing while
 * it is null. release destroys the instance and clears the field, so the next startListening
 * builds a new one.
 */
package app.robot.speech;

import android.content.Context;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

import app.speech.SpeechInit;

public class RecognizerHelper {

    public static SpeechRecognizer recognizer;

    /**
     * Instantiation always throws; the class is meant to be used only through its static members.
     */
    public RecognizerHelper() {
        throw new UnsupportedOperationException();
    }

    public static void startListening(Context context, RecognizerListener listener) {
        SpeechInit.initUtility(context.getApplicationContext());

        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(context.getApplicationContext(), null);
        }
        if (recognizer != null) {
            // Every call reapplies all parameters to the shared instance before starting, so each
            // session runs with the settings below whatever was set before.
            recognizer.setParameter("cloud_grammar", null);
            recognizer.setParameter("subject", null);

            recognizer.setParameter("result_type", "plain");
            recognizer.setParameter("engine_type", "cloud");
            recognizer.setParameter("language", "zh_cn");
            recognizer.setParameter("accent", "mandarin");
            recognizer.setParameter("vad_bos", "4000");
            recognizer.setParameter("vad_eos", "1000");
            recognizer.setParameter("asr_ptt", "0");

            recognizer.startListening(listener);
        }
    }

    public static void stopListening() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    public static void cancelListening() {
        if (recognizer != null) {
            recognizer.cancel();
        }
    }

    public static void release() {
        if (recognizer != null) {
            recognizer.stopListening();
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

}
