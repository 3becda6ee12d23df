package app.main.course.data.attachment.select;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Receives what the user picked in a course attachment picker (courses, chapters, resources ...),
 * each as a chat attachment.
 */
public interface AttachmentSelectCallback {
    void onAttachmentsSelected(List<Attachment> attachments);

    default void onCancel() {
    }
}
