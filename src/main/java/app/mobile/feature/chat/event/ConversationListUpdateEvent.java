package app.mobile.feature.chat.event;

/**
 * The conversation list must be rebuilt.
 */
public class ConversationListUpdateEvent {
}
