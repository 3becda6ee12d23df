package app.core.module.meetingsw.event;

/**
 * Posted on the EventBus when the user's online lesson (the meeting room of roomId) is left, so the
 * web page that opened it (CxMeetingAction) hears of it.
 */
public class MeetingStatusEvent {
    private final String roomId;

    public MeetingStatusEvent(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
