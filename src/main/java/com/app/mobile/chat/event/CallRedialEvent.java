package com.app.mobile.chat.event;

import android.content.Context;

/**
 * A call record's "call again" was tapped.
 */
public class CallRedialEvent {
    private final Context context;

    public CallRedialEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
