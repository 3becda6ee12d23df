package app.study.mobile.chat.event;

/**
 * The shown data of conversations (names, avatars) changed.
 */
public class ConversationInfoUpdateEvent {
}
