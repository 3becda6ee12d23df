/*
 * Callback for an integer state code; VoiceRecordBall sends 1 when a push succeeds and 2 on every
 * streamer error.
 */
package app.live.player2;

public interface ProgressListener {
    void onStateChanged(int state);
}
