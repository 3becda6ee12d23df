package app.study.mobile.chat.event;

/**
 * The picture of a GIF message finished downloading.
 */
public class GifDownloadedEvent {
    private final String conversationId;

    public GifDownloadedEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
