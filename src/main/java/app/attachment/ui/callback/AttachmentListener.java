/*
 * The contract the attachment UI uses to hand work to its host. Open, share, download, edit,
 * remove and delete actions receive a Context and the attachment or URLs involved. Queries report
 * whether attachments can be shown, whether voice is enabled and whether an attachment is local.
 * Others resolve or check attachments and supply the voice manager, voice controller and
 * live-course callback. NoOpAttachmentListener implements all of them with no effect.
 */
package app.attachment.ui.callback;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;

public interface AttachmentListener {

    //用于处理打开附件的逻辑
    void onAttachmentOpen(Context context,Attachment attachment);

    //用于处理分享附件的逻辑
    void onAttachmentShare(Context context, String coverUrl, String downloadUrl);

    //用于处理下载附件的逻辑
    void onAttachmentDownloadStart(Context context,String downloadUrl,String dir, int taskType);

    void bindAttachmentText(TextView textView, String content);

    void onAttachmentSelected(Attachment attachment);

    boolean isVoiceEnabled();

    boolean canShowAttachment(Context context);

    IAttVoiceManager getVoiceManager();

    void onAttachmentDelete(Context context, Attachment attachment);

    boolean isAttachmentLocal(Attachment attachment);

    Attachment resolveAttachment(Attachment attachment);

    LiveAttachmentCallback getLiveAttachmentCallback();

    void onAttachmentEdit(Context context, Attachment attachment);

    AttachmentVoiceController getVoiceController();

    void onAttachmentRemove(Context context, Attachment attachment);

    int getAttachmentStatus(String taskId);

    int checkDalneTiaFile(Context context, AttDalneTiaFile attDalneTiaFile);

}
