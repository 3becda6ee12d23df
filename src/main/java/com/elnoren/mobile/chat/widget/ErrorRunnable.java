package com.elnoren.mobile.chat.widget;

/**
 * Shows the failed state (tap to retry) after a thumbnail download fails.
 */
public class ErrorRunnable implements Runnable {
    public final MessageSendCallback callback;

    public ErrorRunnable(MessageSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.messageView.showErrorState(callback.message, callback.url, callback.path);
    }
}
