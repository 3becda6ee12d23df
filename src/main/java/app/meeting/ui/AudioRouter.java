/*
 * Switches the voice-call stream between speakerphone and earpiece. routeToSpeaker stores the
 * current voice-call volume in the shared static savedVolume, then turns the speaker on at full
 * volume. routeToEarpiece turns the speaker off and puts that stored volume back, so it assumes
 * routeToSpeaker ran first. Both methods print any exception and return.
 */
package app.meeting.ui;

import android.content.Context;
import android.media.AudioManager;

public class AudioRouter {

    /**
     * Shared by every caller; it stays 0 until routeToSpeaker has run once.
     */
    public static int savedVolume;

    public static void routeToEarpiece(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Only acts while the speaker is on, so repeated calls do nothing.
            if (null != audioManager && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void routeToSpeaker(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The mode is set on every call, even when the speaker is already on.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // Saved only when the speaker is off, so a repeat call does not overwrite the
            // user's level with the maximum.
            if (!audioManager.isSpeakerphoneOn()) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setSpeakerphoneOn(true);
                // Example: at volume 3 of a maximum 5, savedVolume becomes 3 and the stream is
                // raised to 5; routeToEarpiece later sets it back to 3.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
