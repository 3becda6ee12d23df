package app.main.module.media.focus;

import android.content.Context;
import android.media.AudioManager;

import app.base.AppContext;

/**
 * Gives back the audio focus the app's players and calls took (they request it without a
 * listener) once a call ends.
 */
public class AudioFocusHelper {
    private static AudioFocusHelper instance;
    private final AudioManager audioManager;

    private AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioFocusHelper getInstance() {
        if (instance == null) {
            instance = new AudioFocusHelper(AppContext.get());
        }
        return instance;
    }

    public void release() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }
}
