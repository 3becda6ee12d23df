/*
 * Renders a shared user card (type 20) with an avatar, a name and an optional remove button.
 * bindContent resets the view unless the attachment has type 20 and carries user data. It then
 * loads the avatar with a placeholder, shows or hides the name, sets the remove button and margin,
 * and sends row clicks to defaultCallback.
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
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;

public class AttachmentViewUserInfo extends AttachmentView {

    public RoundedImageView avatar;
    public ImageView tagIcon;
    public TextView nameView;
    public View removeIcon;
    public ViewGroup contentContainer;

    public AttachmentViewUserInfo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_attachment_view_userinfo, this, true);
        avatar = findViewById(R.id.ivImage);
        nameView = findViewById(R.id.tvTitle);
        tagIcon = findViewById(R.id.ivTag);
        removeIcon = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    /**
     * Style 1 shows the remove button wired to notifyListeners(). Other styles hide it and clear
     * its listener.
     */
    private void updateRemoveButton() {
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
    }

    @Override
    public void bindContent() {
        // Both the type and the user data must match; anything else, including a null attachment,
        // resets the view.
        if (attachment == null ||
                attachment.getAtt_user() == null || attachment.getAttachmentType() != 20
                ) {
            reset();
            return;
        }
        UserForwordInfo userForwordInfo = attachment.getAtt_user();
        String pic = userForwordInfo.getPic();
        String name = userForwordInfo.getName();
        // A null picture sets the placeholder directly without changing visibility. A non-null
        // one, even an empty string, goes through the loader and makes the avatar visible.
        if (pic == null) {
            avatar.setImageResource(R.drawable.lib_attachment_icon_group_head_item);
        } else {
            ImageLoader2.load4(getContext(), pic, avatar, R.drawable.lib_attachment_icon_group_head_item);
            avatar.setVisibility(VISIBLE);
        }
        // Only null hides the name; an empty string leaves the view visible with no text.
        if (name == null) {
            nameView.setVisibility(GONE);
        } else {
            nameView.setText(name);
            nameView.setVisibility(VISIBLE);
        }

        updateRemoveButton();
        applyRightMargin(removeIcon, contentContainer);
        // Replaced on every bind; clicks go straight to defaultCallback without throttling.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultCallback.onAttachmentOperated(attachment);
            }
        });
    }
}
