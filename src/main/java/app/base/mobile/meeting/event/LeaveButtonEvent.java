package app.base.mobile.meeting.event;

/**
 * Event bus message: Members' roles changed; the lesson screen shows or hides its leave button for the new role.
 */
public class LeaveButtonEvent {
}
