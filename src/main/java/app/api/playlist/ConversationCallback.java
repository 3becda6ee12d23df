package app.api.playlist;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Gives the voice player the attachments of the conversation being shown, so that a played voice
 * message continues with the next ones.
 */
public interface ConversationCallback {
    List<Attachment> getAttachments();
}
