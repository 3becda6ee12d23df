package app.study.videoplayer.dialog;

/** Answer to the player's "not on WiFi" prompt. */
public interface WifiDialogListener {
    void onConfirm();

    void onCancel();
}
