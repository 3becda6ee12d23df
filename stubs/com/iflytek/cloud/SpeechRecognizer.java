// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the app calls.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The speech recogniser. There is no recognition service here: a session reports its start, the volume of the audio
 * written to it (audio_source -1) and, when it ends, error 10118 (no speech recognised).
 */
public class SpeechRecognizer {
    public static final int ERROR_NO_MATCH = 10118;
    public static final int ERROR_NO_UTILITY = 21001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;

    private SpeechRecognizer() {
    }

    /** null until SpeechUtility.createUtility; the init listener hears 0. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return new SpeechRecognizer();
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

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(RecognizerListener l) {
        this.listener = l;
        this.listening = true;
        if (l != null) {
            l.onBeginOfSpeech();
        }
        if ("-2".equals(params.get("audio_source"))) {
            stopListening();
        }
        return 0;
    }

    public boolean isListening() {
        return listening;
    }

    /** Audio of the session (16-bit PCM); its loudness is reported as volume 0..30. */
    public int writeAudio(byte[] buffer, int offset, int length) {
        if (!listening || listener == null) {
            return -1;
        }
        long sum = 0;
        int n = 0;
        for (int i = offset; i + 1 < offset + length; i += 2) {
            int s = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += (long) s * s;
            n++;
        }
        double rms = n == 0 ? 0 : Math.sqrt(sum / (double) n);
        listener.onVolumeChanged((int) Math.min(30, rms * 30 / 32768), buffer);
        return 0;
    }

    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        final RecognizerListener l = listener;
        if (l != null) {
            l.onEndOfSpeech();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onError(new SpeechError(ERROR_NO_MATCH, "no speech recognised"));
                }
            });
        }
    }

    public void cancel() {
        listening = false;
        listener = null;
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
