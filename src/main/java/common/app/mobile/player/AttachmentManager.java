package common.app.mobile.player;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Hears the voice playlist move on: the index and attachment now playing, whether it is buffered,
 * its duration and the attachment's id.
 */
public interface AttachmentManager {

    void onItemChanged(int index, Attachment attachment, boolean buffered, int duration, int attachmentId);
}
