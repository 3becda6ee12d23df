/*
 * Renders a study-room attachment as a single row with the owner's name and an optional remove
 * button. The constructor inflates the layout and caches the child views. bindContent then reads
 * the study-room data, fills the name, shows or hides the remove button by style, applies the
 * margin and installs the row click handler. It falls back to reset() when there is no study-room
 * data.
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
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.makeramen.roundedimageview.RoundedImageView;

public class AttachmentViewStudyRoom extends AttachmentView {
    public View studyRoot;
    public RoundedImageView iconView;
    public TextView nameView;
    public ImageView removeIcon;
    public ViewGroup contentContainer;

    public AttachmentViewStudyRoom(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewStudyRoom(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewStudyRoom(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot true, so the layout's children become children of this view
        // and the findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_study_room, this, true);
        studyRoot = findViewById(R.id.study_room);
        iconView = (RoundedImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlConatainer);
    }

    /**
     * Called on every successful bind, so it replaces the previous row listener. A click forwards
     * the attachment bound at that moment to callback, if one is set.
     */
    private void setListeners() {
        this.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }

    @Override
    public void bindContent() {
        // Only the study-room data is checked, not the attachment type, so any attachment that
        // carries a study room is rendered here.
        if (attachment == null || attachment.getAtt_bookroom() == null) {
            reset();
            return;
        }
        AttStudyRoom studyroom = attachment.getAtt_bookroom();
        // Appends a fixed suffix to the owner name; a null name is concatenated as the text null.
        nameView.setText(studyroom.getUserName() + "的收藏");
        // Style 1 shows the remove button and makes a tap call notifyListeners(). Any other style
        // hides the button and drops its listener, so a reused view keeps no stale handler.
        if (style == 1) {
            removeIcon.setVisibility(VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeIcon.setVisibility(GONE);
            removeIcon.setOnClickListener(null);
        }
        applyRightMargin(removeIcon, contentContainer);
        setListeners();
    }
}
