/*
 * Binds a type 36 meeting attachment to an inflated layout. Every constructor chains down to the
 * three-argument one, which inflates the layout and caches its children. bindContent rejects
 * anything that is not a meeting and resets the view instead. For a meeting it shows the remove
 * button when status is 1, adjusts the container margin, and makes the whole view report taps to
 * callback. bindContent writes no text into title or content.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;

public class AttachmentViewMeeting extends AttachmentView {
    public Context context;
    public TextView title;
    public TextView content;
    public View rlContainer;//取内容根布局
    public ImageView removeButton;
    public ViewGroup container;
    public AttachmentViewMeeting(@NonNull Context context) {
        // This constructor and the two-argument one both end in the three-argument constructor, so
        // inflation happens exactly once whichever one is used.
        this(context, null);
    }

    public AttachmentViewMeeting(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewMeeting(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_meeting, this, true);
        this.context = context;
        title = findViewById(R.id.tvTitle);
        content = findViewById(R.id.tvContent);
        rlContainer=findViewById(R.id.rlcontainer);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.note);
    }

    /**
     * Adds nothing to the base reset; it only delegates to it.
     */
    @Override
    public void reset()
    {
        super.reset();
    }

    /**
     * Lets callers reach the content root view that the constructor looked up.
     */
    public View getRlcontainer(){
        return rlContainer;
    }

    @Override
    public void bindContent() {
        // Any of three failures leads to reset: no attachment, a type other than 36, or no meeting
        // payload.
        if (attachment == null
                || attachment.getAttachmentType() != 36
                || attachment.getAtt_meeting() == null) {
            reset();
            return;
        }

        // Status 1 shows the remove button and wires it to notifyListeners. Any other status hides
        // it and drops its listener.
        if (status == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }

        // Called after the remove button's visibility is settled, so the margin is computed from
        // the current state.
        applyRightMargin(removeButton, container);

        // A new listener is installed on every successful bind and replaces the previous one.
        // callback is checked at tap time because it may be null.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }
}
