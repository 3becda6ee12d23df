/*
 * Shows a fixed placeholder message for red-packet attachments; no data is bound, and only the
 * text colour depends on style.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;

public class AttachmentViewUnsupportedRedPacket extends AttachmentView {

    public TextView messageView;

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_unsupported_red_packet, this, true);
        messageView = (TextView) findViewById(R.id.tv_message);
        // Grey by default; setStyle switches the text to the darker colour.
        messageView.setTextColor(0xFF999999);
    }

    /**
     * Nothing is bound, so the message keeps the text it was inflated with.
     */
    @Override
    public void bindContent() {

    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        // Only style 1 darkens the text; setting another style later does not bring back the grey
        // set in the constructor.
        if (style == 1) {
            messageView.setTextColor(0xFF333333);
        }
    }
}
