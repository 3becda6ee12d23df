/*
 * Argument-free start and stop notifications for playback state.
 */
package screencast.control;

public interface PlayStateListener {

    void onStart();

    void onStop();
}
