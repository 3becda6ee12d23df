/*
 * An immutable event carrying the id of the deleted conversation, set once in its constructor.
 */
package app.study.mobile.chat.event;

/**
 * A conversation was deleted.
 */
public class ConversationDeleteEvent {
    private final String conversationId;

    public ConversationDeleteEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
