/*
 * Builds a vertical bubble in code: a reply block (a row with name and time, then quoted text and
 * a quoted image), a one-pixel divider, and the message text. The reply block and the divider
 * start hidden. Callers fill the public views and choose what to show.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bubble of a text message: the text, and above it the quote of the message it replies to
 * (sender, time, and the quoted text or picture), set apart by a dashed line.
 */
public class TextMessageView extends LinearLayout {
    /**
     * These are public so the message list's binding code can set text and visibility directly.
     * They are assigned once in the constructor.
     */
    public LinearLayout replyContainer;
    public TextView replyNameText;
    public TextView replyTimeText;
    public TextView replyContentText;
    public ImageMessageReplyView replyImageView;
    public View dashLine;
    public TextView messageText;

    public TextMessageView(Context context) {
        this(context, null);
    }

    public TextMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        replyContainer = new LinearLayout(context);
        replyContainer.setOrientation(VERTICAL);
        LinearLayout replyHead = new LinearLayout(context);
        replyNameText = new TextView(context);
        replyTimeText = new TextView(context);
        replyHead.addView(replyNameText);
        replyHead.addView(replyTimeText);
        replyContainer.addView(replyHead);
        replyContentText = new TextView(context);
        replyContainer.addView(replyContentText);
        replyImageView = new ImageMessageReplyView(context);
        replyContainer.addView(replyImageView);
        // The reply block is hidden at first, so a plain message shows only its text until a
        // caller makes this visible.
        replyContainer.setVisibility(GONE);
        addView(replyContainer);
        dashLine = new View(context);
        dashLine.setBackgroundColor(0xFFCCCCCC);
        dashLine.setVisibility(GONE);
        // The divider spans the full width and is one pixel high whatever the density. It is also
        // hidden until a reply is shown.
        addView(dashLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // This is added last, so the message text always sits below the reply block and the
        // divider.
        messageText = new TextView(context);
        addView(messageText);
    }
}
