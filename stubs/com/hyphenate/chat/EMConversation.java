// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** The messages with one user, group or chat room, oldest first, kept in the local message store. */
public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom, DiscussionGroup, HelpDesk}

    public enum EMSearchDirection {UP, DOWN}

    private final String id;
    private final EMConversationType type;
    /**
     * Every message of the conversation is held in this list, so getAllMessages and getAllMsgCount
     * cover the whole conversation; the SDK keeps only the messages loaded so far in memory and
     * the rest in its database.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private String extField = "";
    private final EMChatManager manager;

    EMConversation(EMChatManager manager, String id, EMConversationType type) {
        this.manager = manager;
        this.id = id;
        this.type = type;
    }

    public static EMConversationType msgType2ConversationType(String msgId, EMMessage.ChatType type) {
        if (type == EMMessage.ChatType.GroupChat) {
            return EMConversationType.GroupChat;
        } else if (type == EMMessage.ChatType.ChatRoom) {
            return EMConversationType.ChatRoom;
        }
        return EMConversationType.Chat;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat || type == EMConversationType.ChatRoom;
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) {
            if (m.isUnread() && m.direct() == EMMessage.Direct.RECEIVE) {
                n++;
            }
        }
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) {
            if (m.isUnread()) {
                m.setUnread(false);
                manager.store(m);
            }
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage m = getMessage(msgId, false);
        if (m != null && m.isUnread()) {
            m.setUnread(false);
            manager.store(m);
        }
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized EMMessage getLatestMessageFromOthers() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).direct() == EMMessage.Direct.RECEIVE) {
                return messages.get(i);
            }
        }
        return null;
    }

    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(msgId)) {
                if (markAsRead && m.isUnread()) {
                    m.setUnread(false);
                    manager.store(m);
                }
                return m;
            }
        }
        return null;
    }

    /** Up to pageSize messages older than startMsgId (or the newest ones when it is null), oldest first. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(startMsgId)) {
                    end = i;
                    break;
                }
            }
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    /** Messages whose text holds the keywords, from the given sender (or anyone), before or after timeStamp. */
    public synchronized List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                                        EMSearchDirection direction) {
        List<EMMessage> out = new ArrayList<>();
        for (EMMessage m : messages) {
            if (EMChatManager.matches(m, keywords, timeStamp, from, direction)) {
                out.add(m);
            }
        }
        return EMChatManager.limit(out, maxCount, direction);
    }

    public synchronized List<EMMessage> searchMsgFromDB(EMMessage.Type type, long timeStamp, int maxCount, String from,
                                                        EMSearchDirection direction) {
        List<EMMessage> out = new ArrayList<>();
        for (EMMessage m : messages) {
            if (m.getType() == type && EMChatManager.matches(m, null, timeStamp, from, direction)) {
                out.add(m);
            }
        }
        return EMChatManager.limit(out, maxCount, direction);
    }

    public synchronized void insertMessage(EMMessage message) {
        add(message);
        manager.store(message);
    }

    public synchronized void appendMessage(EMMessage message) {
        insertMessage(message);
    }

    public synchronized void updateMessage(EMMessage message) {
        manager.updateMessage(message);
    }

    public synchronized void removeMessage(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                messages.remove(i);
                break;
            }
        }
        manager.unstore(msgId);
    }

    public synchronized void clearAllMessages() {
        for (EMMessage m : messages) {
            manager.unstore(m.getMsgId());
        }
        messages.clear();
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String ext) {
        extField = ext == null ? "" : ext;
        manager.storeExt(id, type, extField);
    }

    void setExtFieldLoaded(String ext) {
        extField = ext == null ? "" : ext;
    }

    /** Adds in time order, replacing a message with the same id. */
    synchronized void add(EMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(message.getMsgId())) {
                messages.set(i, message);
                return;
            }
        }
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
    }

    synchronized List<EMMessage> snapshot() {
        return new ArrayList<>(messages);
    }
}
