package app.study.mobile.chat.event;

/**
 * Conversations changed: the list reloads. Names the conversation when only one changed.
 */
public class ConversationUpdateEvent {
    private final String conversationId;

    public ConversationUpdateEvent() {
        this(null);
    }

    public ConversationUpdateEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
