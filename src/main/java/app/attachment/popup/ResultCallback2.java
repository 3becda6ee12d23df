package app.attachment.popup;

/**
 * Callback that reports whether an operation succeeded as a single boolean.
 */
public interface ResultCallback2 {
    void onResult(boolean success);
}
