/*
 * Fills the inherited record list with the image messages of one conversation. queryMessages pages
 * through the database from nextLoadTime, parseMessage turns each image message into a picture
 * item, and a tap opens the viewer. The fields topicImages, conversation, nextLoadTime and
 * titleBar are inherited from ChatRecordListFragment.
 */
package app.chat.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * The pictures of a chat, newest first, grouped by month; a tap opens the picture viewer over all
 * pictures loaded so far.
 */
public class ChatPicSearchFragment extends ChatRecordListFragment {

    @Override
    public ChatRecordSearchByPicItemBean parseMessage(EMMessage message) {
        // Any message that isn't an image with an EMImageMessageBody yields null instead of an
        // item.
        if (message.getType() != EMMessage.Type.IMAGE || !(message.getBody() instanceof EMImageMessageBody)) {
            return null;
        }
        EMImageMessageBody body = (EMImageMessageBody) message.getBody();
        TopicImage image = new TopicImage();
        String remote = body.getRemoteUrl();
        // The full image prefers the remote URL and falls back to the local file. The thumbnail
        // falls back to that full image URL when the message has no thumbnail URL.
        image.setImgUrl(TextUtils.isEmpty(remote) ? body.getLocalUrl() : remote);
        image.setLitimg(TextUtils.isEmpty(body.getThumbnailUrl()) ? image.getImgUrl() : body.getThumbnailUrl());
        image.setLocalPath(body.getLocalUrl());
        ChatRecordSearchByPicItemBean bean = new ChatRecordSearchByPicItemBean();
        bean.setMessage(message);
        bean.setTime(message.getMsgTime());
        bean.setTopicImage(image);
        bean.setType(ChatRecordSearchByPicItemBean.ItemType.TYPE_PIC);
        return bean;
    }

    @Override
    public void onItemClick(View v, ChatRecordSearchByPicItemBean bean) {
        // indexOf depends on TopicImage equality. If the image isn't in topicImages (index -1),
        // the viewer opens at position 0.
        int index = topicImages.indexOf(bean.getTopicImage());
        TopicImageViewerActivity.launchWithItemsAnim(getContext(), topicImages, Math.max(index, 0), true);
    }

    @Override
    public List<EMMessage> queryMessages() {
        // Asks for at most 28 image messages, starting from nextLoadTime and searching in the UP
        // direction.
        return conversation.searchMsgFromDB(EMMessage.Type.IMAGE, this.nextLoadTime, 28, null,
                EMConversation.EMSearchDirection.UP);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.tvTitle.setText("图片");
    }
}
