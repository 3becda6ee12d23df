/*
 * Single callback receiving a mode, an Attachment, an isFirst flag, an int state and a maximum
 * count.
 */
package app.bridge.api;

import com.elnoren.mobile.attachment.Attachment;

public interface AttachmentListener {
    void onAttachmentChanged(int mode, Attachment attachment,
                             boolean isFirst, int state,
                             int maxCount);
}
