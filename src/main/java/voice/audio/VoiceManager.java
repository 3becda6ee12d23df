package voice.audio;

import app.voice.AudioRecordManager;

/**
 * Voice recording of an editor: a screen releases the recorder it started (by its record key)
 * when it closes, and stops a running recording when the user leaves without finishing it.
 */
public class VoiceManager {

    public static void release(String recordUuid) {
        if (recordUuid != null && recordUuid.equals(AudioRecordManager.getRecordKey())) {
            AudioRecordManager.releaseInstance();
        }
    }

    public static void stopAll() {
        AudioRecordManager manager = AudioRecordManager.getInstance();
        if (manager != null) {
            manager.stopRecording();
        }
    }
}
