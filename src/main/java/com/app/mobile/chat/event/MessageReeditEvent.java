package com.app.mobile.chat.event;

import android.content.Context;

/**
 * A withdrawn message is taken back into the input to be edited.
 */
public class MessageReeditEvent {
    private final Context context;
    private final String text;

    public MessageReeditEvent(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public Context getContext() {
        return context;
    }

    public String getText() {
        return text;
    }
}
