package e.g.u.chat.model2;

/**
 * A course chat received an attachment to open (JSON).
 */
public class AttachmentEvent {
    private final String attachmentData;
    private final String chatId;

    public AttachmentEvent(String attachmentData, String chatId) {
        this.attachmentData = attachmentData;
        this.chatId = chatId;
    }

    public String getAttachmentData() {
        return attachmentData;
    }

    public String getChatId() {
        return chatId;
    }
}
