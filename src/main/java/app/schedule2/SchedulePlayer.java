package app.schedule2;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The short sound when a to-do item is marked done.
 */
public class SchedulePlayer {

    public static void playDoneSound(Context context) {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_ACK, 150);
        } catch (RuntimeException e) {
            // no sound available: nothing to play
        }
    }
}
