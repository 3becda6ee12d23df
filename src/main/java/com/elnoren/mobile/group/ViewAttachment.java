package com.elnoren.mobile.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Base of the attachment cards (topic, subject, note, course, chat group, notice, link, cloud file...): holds the
 * card's root view, the bound attachment, where the card is shown from, and the long-press callback that opens the
 * attachment menu. Subclasses inflate {@link #rootView} and bind through one of the bind methods.
 */
public class ViewAttachment extends LinearLayout {

    /** Long press on a card's content (opens the attachment menu). */
    public interface AttachmentClickCallback {
        void onContentLongClick();

        default void onAttachmentLongClick() { onContentLongClick(); }

        default void onLongClick() { onContentLongClick(); }

        default void onItemLongClick() { onContentLongClick(); }
    }

    public View rootView;
    /** The card's inflated content, under the names the chat and notice cards use. */
    public View contentView;
    public View attachmentView;
    public Attachment attachment;
    public int from;
    public boolean clickable = true;
    /** The long-press callback, under the names the cards use. */
    public AttachmentClickCallback callback;
    public AttachmentClickCallback clickCallback;
    public AttachmentClickCallback attachmentListener;

    public ViewAttachment(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnContentLongClickListener(AttachmentClickCallback l) {
        callback = l;
        clickCallback = l;
        attachmentListener = l;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /** Shows {@code attachment}; {@code clickable} false binds no click handlers. Cards override one of these. */
    public void bind(Attachment attachment, boolean clickable) {
        this.attachment = attachment;
        this.clickable = clickable;
    }

    public void bindAttachment(Attachment attachment, boolean clickable) {
        bind(attachment, clickable);
    }

    public void setAttachment(Attachment attachment, boolean clickable) {
        bindAttachment(attachment, clickable);
    }

    public void setAttachment(Attachment attachment) {
        setAttachment(attachment, true);
    }
}
