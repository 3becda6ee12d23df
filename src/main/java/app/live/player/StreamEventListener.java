package app.live.player;

/**
 * Callbacks for stream setup, errors with a code and text, push success or failure, and camera
 * stop.
 */
public interface StreamEventListener {
    void onStreamInitialized();

    void onStreamError(int what, String error);

    void onPushSucceeded();

    void onCameraStopped();

    void onPushFailed();
}
