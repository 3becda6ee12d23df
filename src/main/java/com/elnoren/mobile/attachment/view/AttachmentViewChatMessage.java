/*
 * Renders a chat-message attachment (type 42) as an image and a title, with a remove button. The
 * title comes from a formatted string resource with the conversation name filled in. The
 * overridden `setOnClickListener` ignores whatever listener it is given and always installs one
 * that forwards the attachment to the callback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatMessage;

public class AttachmentViewChatMessage extends AttachmentView {

    public Context context;
    public LayoutInflater inflater;
    public ImageView image;
    public TextView titleView;
    public ViewGroup container;
    public ImageView removeButton;
    /**
     * Shared by both constructors: stores the context, inflates the layout into this view and
     * looks up the children.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.lib_attachment_view_chat_message, this, true);
        initViews(this);
    }

    public AttachmentViewChatMessage(Context context) {
        super(context);
        init(context);
    }

    public AttachmentViewChatMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void initViews(View contentView) {
        image = (ImageView) contentView.findViewById(R.id.ivImage);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.rlContainer);
    }

    @Override
    public void bindContent() {
        Attachment current = this.attachment;
        boolean isChatMessage = current != null && (current.getAttachmentType() == 42);

        // Needs an attachment of type 42 with a chat-message payload. Otherwise the view is reset
        // and nothing is bound.
        if (current == null || current.getAtt_chat_message() == null || !isChatMessage) {
            reset();
            return;
        }


        AttChatMessage msg = this.attachment.getAtt_chat_message();
        // The conversation name is the format argument of the message-of resource string.
        titleView.setText(getResources().getString(R.string.lib_attachment_message_of_xxx,msg.getConversationName()));

        // Status 1 shows the remove button and forwards its taps to the listeners. Any other
        // status hides it and clears its listener.
        if (status == 0x1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }
        applyRightMargin(removeButton, container);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }
}
