package app.api;

/**
 * The player service connecting and going away.
 */
public interface PlayerCallback {

    void onConnected();

    void onDisconnected();
}
