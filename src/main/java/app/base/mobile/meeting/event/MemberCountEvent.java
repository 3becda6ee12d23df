package app.base.mobile.meeting.event;

/**
 * Event bus message: the number of members in the lesson changed.
 */
public class MemberCountEvent {

    public final int count;

    public MemberCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
