package e.g.u.chat.model2;

/**
 * A course chat's student feedback was switched on (status 1) or off for an activity.
 */
public class StuFeedbackEvent {
    private final String chatId;
    private final String activeId;
    private final int status;

    public StuFeedbackEvent(String chatId, String activeId, int status) {
        this.chatId = chatId;
        this.activeId = activeId;
        this.status = status;
    }

    public String getChatId() {
        return chatId;
    }

    public String getActiveId() {
        return activeId;
    }

    public int getStatus() {
        return status;
    }
}
