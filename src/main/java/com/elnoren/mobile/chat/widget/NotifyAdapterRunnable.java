/*
 * Runs on the view's handler and asks the view's chatRecordCallback to refresh the displayed list.
 */
package com.elnoren.mobile.chat.widget;

public class NotifyAdapterRunnable implements Runnable {
    public final MessageSendCallback callback;

    public NotifyAdapterRunnable(MessageSendCallback callback) {

        this.callback = callback;
    }

    @Override
    public void run() {
        callback.messageView.chatRecordCallback.notifyDataSetChanged();
    }
}
