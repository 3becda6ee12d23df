package app.api;

/**
 * Playback errors; onErrorWithMediaPlayer returns true when it handled the error.
 */
public interface PlayerErrorListener {

    void onError(Exception e);

    boolean onErrorWithMediaPlayer(int what, int extra);
}
