/*
 * Wraps an EMConversation and caches its id, ext field, last message, unread count and group flag
 * on first read. A cached value is not refreshed later, so fresh data needs a new wrapper or a
 * direct write to the field.
 */
package e.g.u.chat.model;

import com.elnoren.mobile.chat.manager.EmMessage;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * EMConversation 包装
 */
public class ConversationWrapper {

    public EmMessage lastMessage;
    public Boolean group;
    public EMConversation conversation;
    public String conversationId;
    /**
     * -1 means not loaded yet; any other value, including 0, is kept as is.
     */
    public int unreadCount = -1;
    public String extField;

    public ConversationWrapper(EMConversation conversation) {
        this.conversation = conversation;
    }

    public String getConversationId() {
        if (conversationId == null) {
            conversationId = conversation.conversationId();
        }
        return conversationId;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public String getExtField() {
        if(extField == null) {
            extField = conversation.getExtField();
        }
        return extField;
    }

    /**
     * An empty conversation leaves lastMessage null, so each call asks the conversation again
     * until a message exists.
     */
    public EmMessage getLastMessage() {
        if (lastMessage == null) {
            EMMessage em = conversation.getLastMessage();
            if (em != null) {
                lastMessage = new EmMessage(em);
            }
        }
        return lastMessage;
    }

    /**
     * Unwraps the cached EmMessage, giving null when the conversation has no last message.
     */
    public EMMessage getLastEMMessage() {
        EmMessage em = getLastMessage();
        if (em != null) {
            return em.getEMMessage();
        }
        return null;
    }

    public int getUnreadCount() {
        if (unreadCount == -1) {
            unreadCount = conversation.getUnreadMsgCount();
        }
        return unreadCount;
    }

    public boolean isGroup() {
        if (group == null) {
            group = conversation.isGroup();
        }
        return group;
    }

    /**
     * Updates the cache and the underlying conversation together, so later reads of either agree.
     */
    public void setExtField(String extField) {
        this.extField = extField;
        conversation.setExtField(extField);
    }
}
