/*
 * Playback event callbacks: status changes, seeks, play, pause and resume.
 */
package screencast.control;

public interface PanelPlaybackListener {
    void onStatusChanged(int status);
    void onSeeked(int pos);
    void onPlay();
    void onPause();
    void onResume();
}
