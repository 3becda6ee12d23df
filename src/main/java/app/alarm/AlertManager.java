/*
 * Static helpers for alarm feedback: vibration through the system Vibrator service, and a looping
 * default ringtone played through one shared MediaPlayer. Each vibration method looks up the
 * service and does nothing when it is missing or the device has no vibrator. The ringtone methods
 * share the static player field. startRingtone calls stopRingtone before building a new player, so
 * only one player is held at a time, and stopRingtone releases it and clears the field.
 */
package app.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class AlertManager {

    public static final String TAG = "d";

    /**
     * Set by startRingtone and cleared by stopRingtone or by a failed start; null whenever no
     * ringtone is held.
     */
    public static MediaPlayer player;

    public static void vibrate(Context context, long duration) { // milliseconds
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(duration);
        }
    }

    public static void cancelVibration(Context context) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    public static void vibrateRepeating(Context context) {
        // Alternates 1000 ms off and 1000 ms on; repeat 0 loops the pattern until cancelled.
        long[] pattern = { 1000, 1000, 1000, 1000 };
        vibratePattern(context, pattern, 0);
    }

    /**
     * repeat is the index in pattern to loop back to, or -1 to play once; the first value of
     * pattern is a delay before the motor turns on.
     */
    public static void vibratePattern(Context context, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void startRingtone(Context context) {
        try {
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // Stops and releases any previous player first.
            stopRingtone();
            player = new MediaPlayer();
            player.setDataSource(context, alert);
            player.setAudioStreamType(AudioManager.STREAM_RING);
            // Loops until stopRingtone; any failure while setting up releases the player and
            // nothing plays.
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // player can still be null here when the failure came before the new MediaPlayer was
            // assigned.
            if (player != null) {
                player.release();
                player = null;
            }
        }

    }

    public static void stopRingtone() {
        if (player != null) {
            // A player that is not playing is released without stop.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
