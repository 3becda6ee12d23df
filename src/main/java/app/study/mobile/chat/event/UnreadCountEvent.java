package app.study.mobile.chat.event;

/**
 * The unread count of the message tab changed.
 */
public class UnreadCountEvent {
    private final int count;

    public UnreadCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
