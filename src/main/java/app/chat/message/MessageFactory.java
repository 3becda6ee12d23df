/*
 * Builds outgoing text messages with the fixed body 欢迎 and a true init_message flag, one for group
 * chat and one for single chat. It also tests a message for that flag or for a non-empty
 * chatMessageTip string attribute; both tests return false for a null message.
 */
package app.chat.message;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class MessageFactory {

    public static final String initMessageAttr = "init_message";

    /**
     * 创建一条群聊初始消息
     * @return 初始是消息
     */
    public static EMMessage createGroupInitMessage() {
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody("欢迎");
        message.addBody(textMessageBody);
        message.setChatType(EMMessage.ChatType.GroupChat);
        // isInitMessage reads this flag and falls back to false when the attribute is absent.
        message.setAttribute(initMessageAttr, true);
        return message;
    }

    /**
     * 创建一条单聊初始消息
     * @return 初始是消息
     */
    public static EMMessage createChatInitMessage() {
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody("欢迎");
        message.addBody(textMessageBody);
        message.setChatType(EMMessage.ChatType.Chat);
        message.setAttribute(initMessageAttr, true);
        return message;
    }

    public static boolean isInitMessage(EMMessage message) {
        if (message == null) {
            return false;
        }
        return message.getBooleanAttribute(initMessageAttr, false);
    }

    public static boolean hasChatMessageTip(EMMessage message) {
        if (message == null) {
            return false;
        }
        // A missing attribute yields null, and an empty string also counts as absent.
        return !TextUtils.isEmpty(message.getStringAttribute("chatMessageTip", null));
    }
}
