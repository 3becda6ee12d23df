/*
 * Wraps ConversationSender for a single chat. It builds a ConversationInfo of type 2 for a group
 * or 1 for a person and passes the attachments with no callback, so the caller never learns the
 * result code.
 */
package app.video.upload;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;

import java.util.List;

/**
 * Sends attachments into one chat, a group chat or a person's chat, as attachment messages.
 */
public class ChatMessageSender {
    private final Context context;

    public ChatMessageSender(Context context) {
        this.context = context;
    }

    public void sendAttachments(String chatId, boolean isGroup, List<Attachment> attachments) {
        ConversationInfo info = new ConversationInfo();
        info.setId(chatId);
        // 2 and 1 are the type values that ConversationSender treats as group and one-to-one
        // chats.
        info.setType(isGroup ? 2 : 1);
        ConversationSender sender = new ConversationSender(context);
        sender.setConversation(info);
        sender.sendAttachments(attachments, null);
    }

    public void send(String chatId, boolean isGroup, List<Attachment> attachments) {
        sendAttachments(chatId, isGroup, attachments);
    }
}
