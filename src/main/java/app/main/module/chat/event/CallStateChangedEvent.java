package app.main.module.chat.event;

/**
 * The state of the voice call changed.
 */
public class CallStateChangedEvent {
}
