package com.elnoren.mobile.webapp;

/**
 * Posted on the EventBus when a page forces a message on the user: type 1 shows the blocking dialog
 * with the message, type 2 dismisses it.
 */
public class ForceOprationMsgEvent {
    private final int eventType;
    private final String message;

    public ForceOprationMsgEvent(int eventType, String message) {
        this.eventType = eventType;
        this.message = message;
    }

    public int getEventType() {
        return eventType;
    }

    public String getMessage() {
        return message;
    }
}
