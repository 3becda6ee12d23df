package app.live.player;

/**
 * Callbacks for a stream's start, each text message, connection state changes and close.
 */
public interface StreamCallback {
    void onStart();

    void onMessage(String message);

    void onStateChanged(boolean connected);

    void onClose();
}
