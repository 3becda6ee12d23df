/*
 * Controls voice attachment uploads: register and unregister observers, queue an attachment with
 * its uuid and progress, and query its upload status.
 */
package app.attachment.ui.callback;

import com.elnoren.mobile.attachment.Attachment;

public interface AttachmentVoiceController {

    void addVoiceListener(UploadObserver listener);

    void setVoiceProgress(Attachment attachment, String uuid, int progress);

    int getVoiceStatus(Attachment attachment, int progress, String uuid);

    void removeVoiceListener(UploadObserver listener);

}
