package app.study.mobile.chat.event;

/**
 * The message tab's icon was tapped twice: jump to the next unread conversation.
 */
public class MessageIconDoubleClickEvent {
}
