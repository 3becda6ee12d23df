/*
 * Holds the views of one row in an attachment-based chat record search and fills them from a
 * result bean. When the bean carries a user, that user's picture and display name are shown;
 * otherwise the row shows the bean's own name and a null image. The time is formatted by
 * ChatTimeFormatter, and the row is hidden when that text comes out empty.
 */
package app.chat.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.chat.bean.ChatRecordSearchByAttachmentBean;
import com.elnoren.mobile.chat.widget.AttachmentMessageForSearchView;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.fanzhou.R;

import app.core.mobile.chat.time.ChatTimeFormatter;

public class SearchRecordHolder {
    public ConversationAvatar2 avatar;
    public TextView nameView;
    public TextView timeView;
    public AttachmentMessageForSearchView attachmentView;

    /**
     * The ids come from two resource packages, so the inflated row must contain all four views.
     */
    public SearchRecordHolder(View itemView) {
        avatar = itemView.findViewById(R.id.iv_icon);
        nameView = itemView.findViewById(com.elnoren.mobile.R.id.tvName);
        timeView = itemView.findViewById(R.id.tvTime);
        attachmentView = itemView.findViewById(com.elnoren.mobile.R.id.viewAttachment);
    }

    public ConversationAvatar2 getAvatar() {
        return avatar;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public AttachmentMessageForSearchView getAttachmentView() {
        return attachmentView;
    }

    public void bind(ChatRecordSearchByAttachmentBean chatRecordSearch) {
        // The icon stays null without a user, while the name falls back to the bean's name.
        String icon = null;
        String name = chatRecordSearch.getName();
        if (chatRecordSearch.getUser() != null) {
            icon = chatRecordSearch.getUser().getPic();
            name = chatRecordSearch.getUser().getShowName();
        }
        avatar.setImage(icon);
        nameView.setText(name);
        String time = ChatTimeFormatter.format(chatRecordSearch.getTime(),
                timeView.getContext());
        // Visibility is set in both branches because an earlier bind on the same views may have
        // hidden the time.
        if (TextUtils.isEmpty(time)) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText(time);
            timeView.setVisibility(View.VISIBLE);
        }
        attachmentView.setAttachment(chatRecordSearch.getAttachment());
    }
}
