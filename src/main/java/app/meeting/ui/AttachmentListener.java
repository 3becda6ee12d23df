/*
 * Callback receiving either a picked attachment object or a plain path.
 */
package app.meeting.ui;

import com.elnoren.mobile.attachment.Attachment;

public interface AttachmentListener {

    void onAttachmentPicked(Attachment attachment);

    void onPathPicked(String path);
}
