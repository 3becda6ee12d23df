/*
 * Fills the record grid with a conversation's video messages and plays a video when its cell is
 * tapped. queryMessages asks the chat database for older messages whose text contains the
 * att_video key, starting at the inherited nextLoadTime. parseMessage keeps only messages whose
 * attachment attribute parses into an attachment with a video part. A tap passes that attachment
 * to AttachmentVideoActivity.
 */
package app.chat.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import app.attachment.AttachmentParser;

import java.util.List;

public class ChatVideoSearchFragment extends ChatRecordListFragment {

    private ChatRecordSearchByPicItemBean parseVideoBean(EMMessage message) {
        // Returns null, dropping the message, when the attachment attribute is missing or empty,
        // or when the parsed attachment has no video, so a page may shrink.
        String attStr = message.getStringAttribute("attachment", null);
        if (TextUtils.isEmpty(attStr)) {
            return null;
        }
        Attachment att = AttachmentParser.parseAttachment(attStr);
        if (att == null || att.getAtt_video() == null) {
            return null;
        }
        ChatRecordSearchByPicItemBean result = new ChatRecordSearchByPicItemBean();
        result.setMessage(message);
        result.setTime(message.getMsgTime());
        result.setAttachment(att);
        // Uses the picture item type, which the parent's span lookup gives one grid cell.
        result.setType(ChatRecordSearchByPicItemBean.ItemType.TYPE_PIC);
        return result;
    }

    private void openVideo(Attachment att) {
        Intent i = new Intent(getContext(), AttachmentVideoActivity.class);
        i.putExtra("videoAttachment", att);
        getContext().startActivity(i);
    }

    @Override
    public ChatRecordSearchByPicItemBean parseMessage(EMMessage message) {
        return parseVideoBean(message);
    }

    @Override
    public void onItemClick(View v, ChatRecordSearchByPicItemBean bean) {
        openVideo(bean.getAttachment());
    }

    @Override
    public List<EMMessage> queryMessages() {
        // Fetches at most 28 messages per page, searching UP toward older messages from
        // nextLoadTime.
        return conversation.searchMsgFromDB(
                "\\\"att_video\\\":", this.nextLoadTime, 28, null, EMConversation.EMSearchDirection.UP);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the parent has set the picture title, so the video title replaces it.
        titleBar.tvTitle.setText(R.string.attach_video);
    }

}
