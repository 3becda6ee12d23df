/*
 * Shows a group attachment as a card with a merged avatar, a fixed tag label, the group name and
 * the creator name. bindContent reads the group payload and falls back to reset() when either the
 * attachment or the payload is missing. The avatar is styled in two passes: first by whether a
 * logo list exists, then again when the inherited status is 1. Card taps go to the inherited
 * callback, and the remove icon goes to notifyListeners only when status is 1.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.view.widget.MergeAvatar;

import app.util2.CommonUtils2;

import java.util.List;

public class AttachmentViewGroup extends AttachmentView {

    public ViewGroup groupContainer;
    public MergeAvatar groupAvatar;
    public TextView groupTagView;
    public TextView groupNameView;
    public TextView authorView;
    public ImageView removeIcon;

    public AttachmentViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true places the inflated layout under this view; the casts below assume
        // each id maps to the listed widget type, or a ClassCastException is thrown.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_group, this, true);
        groupContainer = (ViewGroup) findViewById(R.id.group);
        groupAvatar = (MergeAvatar) findViewById(R.id.iv_group_icon);
        groupTagView = (TextView) findViewById(R.id.tv_group);
        groupNameView = (TextView) findViewById(R.id.tv_name);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        authorView = (TextView) findViewById(R.id.tvAuthor);
    }

    @Override
    public void bindContent() {
        if (attachment == null || attachment.getAtt_group() == null) {
            reset();
            return;
        }

        AttGroupInfo attGroupInfo = attachment.getAtt_group();
        List<String> groupLogo = attGroupInfo.getGroupLogo();
        // Only a null list takes the fixed drawable; an empty list still goes to setImage with the
        // gray cover and background.
        if (groupLogo == null) {
            groupAvatar.setImageResource(R.drawable.lib_attachment_icon_group_head_item);
        } else {
            groupAvatar.setImage(groupLogo);
            groupAvatar.setCoverResource(R.drawable.lib_attachment_fg_gray_group_head);
            groupAvatar.setBackgroundColor(Color.parseColor("#dddee0"));
            groupAvatar.setVisibility(VISIBLE);

        }
        // Runs after the logo branch, so status 1 overrides whatever cover and background that
        // branch chose, in both the null and non-null cases.
        if(status==1){
            groupAvatar.setCoverResource(R.drawable.lib_attachment_fg_group_head);
            groupAvatar.setBackgroundResource(R.drawable.lib_attachment_bg_group_head_circle);
        }




        if (CommonUtils2.isBlank(attGroupInfo.getGroupName())) {
            groupNameView.setVisibility(View.GONE);
        } else {
            groupNameView.setText(attGroupInfo.getGroupName());
            groupNameView.setVisibility(View.VISIBLE);
        }

        // The creator row uses TextUtils.isEmpty, which is true for null or an empty string,
        // rather than CommonUtils2.isBlank as the name row does.
        if(TextUtils.isEmpty(attGroupInfo.getCreatorName())){
            authorView.setVisibility(GONE);
        }else {
            authorView.setVisibility(VISIBLE);
            authorView.setText(attGroupInfo.getCreatorName());
        }

        groupTagView.setText("小组");
        if (status == 1) {
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            // Detaching the listener as well as hiding the icon keeps a reused card from carrying
            // a handler from an earlier bind.
            removeIcon.setVisibility(View.GONE);
            removeIcon.setOnClickListener(null);

        }

        applyRightMargin(removeIcon, groupContainer);

        initClickListener();
    }

    private void initClickListener() {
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
