package app.base.mobile.meeting.event;

/**
 * Event bus message: This member went back from a discussion group to the lesson's channel.
 */
public class GroupLeaveEvent {
}
