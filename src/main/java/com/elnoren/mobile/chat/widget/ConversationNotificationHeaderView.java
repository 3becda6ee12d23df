package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The head of the conversation list while the app's notifications are off: says so, with a
 * button that opens the settings and one that closes the head.
 */
public class ConversationNotificationHeaderView extends FrameLayout {
    public TextView openButton;
    public TextView closeButton;

    public ConversationNotificationHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_conversation_notification_header, this, true);
        openButton = findViewById(R.id.tv_open_notification);
        closeButton = findViewById(R.id.tv_close_notification);
    }
}
