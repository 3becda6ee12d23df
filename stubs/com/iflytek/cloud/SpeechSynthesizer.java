// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the app calls.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** The speech synthesiser. There is no synthesis service here: speaking ends at once with error 20021. */
public class SpeechSynthesizer {
    public static final int ERROR_NO_SERVICE = 20021;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private boolean speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Unlike the iFlytek synthesiser, which speaks the text and reports begin and progress before
     * completing, this stub ignores the text and only posts onCompleted with error 20021 on the
     * main looper.
     */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        speaking = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                speaking = false;
                if (listener != null) {
                    listener.onCompleted(new SpeechError(ERROR_NO_SERVICE, "speech synthesis is not available"));
                }
            }
        });
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopSpeaking() {
        speaking = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
