package app.gl.capture.status;

/**
 * Posted on the EventBus when the member shown large in an online lesson changes.
 */
public class UserStatusChangedEvent {
}
