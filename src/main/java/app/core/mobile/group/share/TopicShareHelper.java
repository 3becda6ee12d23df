package app.core.mobile.group.share;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.GroupManager;

import java.util.ArrayList;
import java.util.List;

import app.forward.AttachmentFactory;
import app.video.upload.ConversationSender;

/**
 * After a topic is posted to a group, shares it as a topic card into the group's chat: for a
 * group with a chat id directly, for a department group (by its bbsid) through the loaded group
 * list.
 */
public class TopicShareHelper {

    public static void shareToGroupChat(Context context, Group group, Topic topic) {
        if (group == null || topic == null || TextUtils.isEmpty(group.getGroupChatId())) {
            return;
        }
        ConversationInfo conversation = new ConversationInfo();
        conversation.setId(group.getGroupChatId());
        conversation.setTitle(group.getName());
        // Type 2 marks group conversations.
        conversation.setType(2);
        ConversationSender sender = new ConversationSender(context);
        sender.setConversation(conversation);
        List<Attachment> attachments = new ArrayList<>();
        attachments.add(AttachmentFactory.topicAttachment(topic));
        sender.sendAttachments(attachments, null);
    }

    public static void shareToDept(Context context, Topic topic, String bbsid) {
        if (TextUtils.isEmpty(bbsid)) {
            return;
        }
        List<Group> groups = GroupManager.getInstance(context).getGroupList();
        if (groups == null) {
            return;
        }
        for (Group group : groups) {
            if (bbsid.equals(group.getBbsid())) {
                shareToGroupChat(context, group, topic);
                return;
            }
        }
    }
}
