package app.api;

/**
 * Actions on the player's window.
 */
public interface OperationCallbacks {

    void onMinimize();

    void onShowPlaylist();

    void onClose(boolean notifyClose);
}
