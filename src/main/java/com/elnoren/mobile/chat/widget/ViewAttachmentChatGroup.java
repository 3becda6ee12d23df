/*
 * Shows a chat attachment of type 23 or 30 as a group card with the group avatar, the group name
 * and a fixed "群聊" label, and hides itself for any other attachment. When clicks are enabled, a
 * tap on type 30 is handed to AttachmentRouter. A tap on type 23 opens a web viewer at an
 * add-chat-group URL built from the group id, name and pictures. A long press goes to the optional
 * clickCallback. When clicks are disabled, both listeners are removed, so a reused card is inert.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.api.ApiUrls2;
import app.base2.Codes;
import app.core.mobile.theme.ThemeManager;
import app.group.ui.AttachmentRouter;
import app.net.http2.StringUtils3;

import java.util.ArrayList;

public class ViewAttachmentChatGroup extends ViewAttachment {

    public Context context;
    public LayoutInflater inflater;

    public GroupAvatar avatar;
    public ImageView groupTag;
    public TextView title;
    public TextView groupLabel;
    public View rlContainer;

    public View getRlcontainer() {
        return rlContainer;
    }


    public ViewAttachmentChatGroup(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentChatGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout is inflated with no parent, and the card takes full width and wraps its height
     * through the parameters set here.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.view_attachment_group, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        bindViews(contentView);
    }

    /**
     * The view at ivImage must be a GroupAvatar, or the cast fails when the card is constructed.
     */
    private void bindViews(View view) {
        this.avatar = (GroupAvatar) view.findViewById(R.id.ivImage);
        this.groupTag = (ImageView) view.findViewById(R.id.ivGroupTag);
        this.title = (TextView) view.findViewById(R.id.tvTitle);
        this.rlContainer = view.findViewById(R.id.rlcontainer);
        this.groupLabel = view.findViewById(R.id.tvGroup);
    }

    @Override
    public void bindAttachment(final Attachment attachment, boolean clickEnable) {
        // Anything other than type 23 or 30, or a missing group payload, hides the card and clears
        // both listeners.
        if (attachment == null || (attachment.getAttachmentType() != 23 && attachment.getAttachmentType() != 30)
                || attachment.getAtt_chat_group() == null) {
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }
        final AttChatGroup attGroup = attachment.getAtt_chat_group();
        contentView.setVisibility(View.VISIBLE);
        ArrayList<String> listPic = attGroup.getListPic();
        // With no picture list, the avatar shows the default group head. Its visibility and style
        // are not touched in that case, so they keep their earlier state.
        if (listPic == null) {
            avatar.setImageResource(R.drawable.ic_group_head_item);
        } else {
            avatar.setImage(listPic);
            // Style 4 is applied unless the inherited from value is Codes.CODE_15; otherwise the
            // avatar keeps its current style.
            if(from != Codes.CODE_15) {
                avatar.setAvatarStyle(4);
            }
            avatar.setVisibility(VISIBLE);
        }
        if (StringUtils3.isEmpty(attGroup.getGroupName())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(attGroup.getGroupName());
            title.setVisibility(View.VISIBLE);
        }
        // The label text is the same fixed string for both group types.
        groupLabel.setText("群聊");
        if (clickEnable) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because of the guard above, the else branch handles only type 23.
                    if (attachment.getAttachmentType() == 30) {

                          AttachmentRouter.getInstance().open(getContext(), attachment);

                    } else {
                        WebViewerParams params = new WebViewerParams();
                        // Builds the add-group page URL from the group's id, name and picture
                        // list, with client-tool mode 1, and starts it with a plain startActivity,
                        // not for a result.
                        params.setUseClientTool(1);
                        params.setUrl(ApiUrls2.buildAddChatGroupUrl(attGroup.getGroupId(), attGroup.getGroupName(),
                                attGroup.getListPic()));
                          Intent intent = new Intent(context, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", params);
                        context.startActivity(intent);
                    }
                }
            });

            // Returning true consumes the long press, so the click handler does not run after it.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (clickCallback != null) {
                        clickCallback.onAttachmentLongClick();
                    }
                    return true;
                }
            });
        } else {
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    /**
     * Only the container background and title colour are themed; the group label and tag keep
     * their layout styling.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(ThemeManager.getThemedDrawableId(context, R.drawable.bg_circle_border_ff0099ff));
        title.setTextColor(ThemeManager.getThemedColor(context, R.color.textcolor_black));
    }
}
