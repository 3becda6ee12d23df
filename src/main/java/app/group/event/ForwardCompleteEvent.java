package app.group.event;

/** Posted when a forward has been sent, so the group pickers it went through close. */
public class ForwardCompleteEvent {
}
