/*
 * Wraps either a conversation or a notice so that both kinds can be sorted together in one list,
 * newest first.
 */
package chat.message;

import com.elnoren.mobile.notify.NoticeInfo;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class ConversationSortItem implements Comparable<ConversationSortItem> {
    public EMConversation conversation;
    public NoticeInfo notice;

    /**
     * Uses the conversation's last message time if there is a conversation, otherwise the notice
     * insert time, otherwise 0.
     */
    public long getSortTime() {
        if (conversation != null) {
            EMMessage lastMessage = conversation.getLastMessage();
            return lastMessage != null ? lastMessage.getMsgTime() : 0;
        } else if (notice != null) {
            return notice.getInsertTime();
        }
        return 0;
    }

    public ConversationSortItem(EMConversation conversation) {
        this.conversation = conversation;
    }

    public ConversationSortItem(NoticeInfo notice) {
        this.notice = notice;
    }

    @Override
    public int compareTo(ConversationSortItem o) {
        // Sorts in descending order: times 200 and 100 give -1, so the 200 item comes first.
        // Comparing avoids the int overflow that subtracting longs could cause.
        return getSortTime() == o.getSortTime() ? 0 : getSortTime() > o.getSortTime() ? -1 : 1;
    }
}
