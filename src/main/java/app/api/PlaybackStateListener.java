package app.api;

/**
 * The media player's state changes and progress.
 */
public interface PlaybackStateListener {

    void onStatusUpdate(int status, int extra);

    void onStart();

    void onPause();

    void onStop();

    void onProgress(boolean formatted, int current, int total);

    void onCompletion();
}
