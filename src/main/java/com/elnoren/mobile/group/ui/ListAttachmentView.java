/*
 * A LinearLayout that hands its current attachment to a listener when it is long-pressed. The
 * attachment and the listener each have their own setter and can be replaced at any time.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.attachment.Attachment;

/**
 * The attachment area of a list row: a long press on it reports the row's attachment to the
 * listener (e.g. to show the attachment menu).
 */
public class ListAttachmentView extends LinearLayout {
    private Attachment attachment;
    private AttachmentLongClickListener longClickListener;

    public ListAttachmentView(Context context) {
        // Delegates with null attributes, so both constructors install the same long-press
        // handler.
        this(context, null);
    }

    public ListAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when either the listener or the attachment is unset leaves the
                // long press unconsumed, so other long-press handling can still run. Returning
                // true marks the press as consumed.
                if (longClickListener == null || attachment == null) {
                    return false;
                }
                longClickListener.onAttachmentLongClick(attachment);
                return true;
            }
        });
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setOnAttachmentLongClickListener(AttachmentLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface AttachmentLongClickListener {
        void onAttachmentLongClick(Attachment attachment);
    }
}
