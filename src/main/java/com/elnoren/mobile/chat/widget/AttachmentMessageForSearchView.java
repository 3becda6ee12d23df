/*
 * Hosts a single attachment view for search results. setAttachment reuses the view held in the
 * attachment's AttachmentCache entry when that view has no parent; otherwise it creates and binds
 * a new view through AttachmentViewFactory and stores it back in the entry. Long-click listeners
 * are forwarded to the inner attachment view, so setAttachment has to run before
 * setOnLongClickListener.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.AttachmentViewUnsupportedType;

import app.attachment.AttachmentViewFactory;
import app.chat.message.AttachmentCache;
import app.chat.message.AttachmentCache.AttachmentEntry;

public class AttachmentMessageForSearchView extends RelativeLayout {

    public AttachmentView attachmentView;

    public AttachmentMessageForSearchView(Context context) {
        super(context);
        init();
    }


    public AttachmentMessageForSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    /**
     * For a null attachment the unsupported-type view is kept in attachmentView but never added as
     * a child; only the non-null branch calls addView.
     */
    public void setAttachment(Attachment attachment) {
        attachmentView = null;
        removeAllViews();
        if (attachment == null) {
            attachmentView = new AttachmentViewUnsupportedType(getContext());
        } else {
            AttachmentEntry cacheEntry = AttachmentCache.getInstance().findEntry(attachment);
            if (cacheEntry == null) {
                attachView(attachment);
            } else {
                View view = cacheEntry.getView();
                // A view can have only one parent, so a cached view is reused only while detached;
                // otherwise a new one is built and becomes the entry's cached view.
                if (view != null && view.getParent() == null) {
                    attachmentView = (AttachmentView) view;
                } else {
                    attachView(attachment);
                    cacheEntry.setView(attachmentView);
                }
            }
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(attachmentView, layoutParams);
        }
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        if (listener == null) {
            attachmentView.setOnLongClickListener(null);
        } else {
            attachmentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick(attachmentView);
                    return true;
                }
            });
        }
    }

    /**
     * Creates the view for the attachment's kind, then gives it the attachment and fills in its
     * content.
     */
    private void attachView(Attachment attachment) {
        attachmentView = AttachmentViewFactory.createView(getContext(), attachment);
        attachmentView.setAttachment(attachment);
        attachmentView.bindContent();
    }

}
