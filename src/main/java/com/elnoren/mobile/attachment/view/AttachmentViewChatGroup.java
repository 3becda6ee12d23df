/*
 * Renders a group-chat attachment (type 23 or 30) as a merged avatar built from the group's
 * picture list, the group name, a fixed label and a remove button. The avatar's cover starts as
 * the gray group drawable. Calling `setStyle` with style 1 swaps it for the other group cover.
 * Tapping the row forwards the attachment to the callback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.view.widget.MergeAvatar;

import app.util2.CommonUtils2;

import java.util.ArrayList;

public class AttachmentViewChatGroup extends AttachmentView {

    public Context context;
    public LayoutInflater inflater;
    public MergeAvatar avatar;
    public TextView titleView;
    public TextView groupView;
    public View rowContainer;
    public ViewGroup contentContainer;
    public ImageView removeButton;
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.lib_attachment_view_chat_group, this, true);
        initViews(this);
    }

    public AttachmentViewChatGroup(Context context) {
        super(context);
        init(context);
    }

    public AttachmentViewChatGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        // Only style 1 changes the cover. Other styles keep whatever cover is already set, at
        // first the gray one from `initViews`.
        if (style == 1) {
            avatar.setCoverResource(R.drawable.lib_attachment_fg_group_head);
        }
    }

    private void initViews(View contentView) {
        avatar = contentView.findViewById(R.id.ivImage);
        titleView = contentView.findViewById(R.id.tvTitle);
        rowContainer = contentView.findViewById(R.id.rlcontainer);
        groupView = contentView.findViewById(R.id.tvGroup);
        removeButton = findViewById(R.id.iv_remove);
        avatar.setCoverResource(R.drawable.lib_attachment_fg_gray_group_head);
        contentContainer = contentView.findViewById(R.id.llContainer);

    }

    @Override
    public void bindContent() {
        Attachment current = this.attachment;
        // Two type codes are both treated as a group. Anything else, or a missing group payload,
        // resets the view.
        boolean isGroup = current != null && (current.getAttachmentType() == 23 || current.getAttachmentType() == 30);

        if (current == null || current.getAtt_chat_group() == null || !isGroup) {
            reset();
            return;
        }

        AttChatGroup chatGroup = this.attachment.getAtt_chat_group();
        ArrayList<String> mergeImgList = chatGroup.getListPic();
        // A null picture list falls back to a single static drawable. A non-null list, even an
        // empty one, is passed to the merged avatar.
        if (mergeImgList == null) {
            avatar.setImageResource(R.drawable.lib_attachment_icon_group_head_item);
        } else {
            avatar.setImage(mergeImgList);
            avatar.setVisibility(VISIBLE);
        }
        // A blank group name hides the title instead of showing an empty row.
        if (CommonUtils2.isBlank(chatGroup.getGroupName())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(chatGroup.getGroupName());
            titleView.setVisibility(VISIBLE);
        }
        // The label is a fixed literal, not a string resource.
        groupView.setText("群聊");

        bindClick();

        applyRightMargin(removeButton,contentContainer);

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
    }

    public View getRlcontainer() {
        return rowContainer;
    }

    private void bindClick(){
        // There is no throttle. Each tap reaches the callback if one is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }
}
