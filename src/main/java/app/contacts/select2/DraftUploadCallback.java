/*
 * Continues a draft upload once its rich text has been converted. It starts uploads for voice and
 * video attachments that still lack a server object id, and goes on to the inline image check only
 * when none had to be started. Whenever it stops early, it clears the busy flag in NoticeDraftSync
 * and pulls the next queued uuid, so the sync queue keeps moving. Each started upload gets a
 * listener that holds this callback and its own UploadAttachment; the later upload result saves
 * the draft again and runs syncDraft for it.
 */
package app.contacts.select2;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.notify.NoticeInfo;

import app.video.upload.VideoUploader;
import app.video.upload.VoiceUploadManager;
import app.net.http2.StringUtils3;
import app.core.task.TaskCallback;

import java.util.ArrayList;

/**
 * 富文本处理完成后的回调
 * 负责上传未上传的语音和视频附件，随后检查正文图片
 */
class DraftUploadCallback implements TaskCallback<NoticeInfo> {

    final NoticeDraftSync sync;
    final NoticeInfo info;

    DraftUploadCallback(NoticeDraftSync sync, NoticeInfo info) {
        this.sync = sync;
        this.info = info;
    }

    @Override
    public void onComplete(NoticeInfo noticeInfo) {
        // processRtfContent passes null when the conversion yields empty text or its task fails.
        // The draft then stays unsynced and the queue advances.
        if (noticeInfo == null) {
            NoticeDraftSync.setBusy(sync, false);
            if (!NoticeDraftSync.getPendingUuids(sync).isEmpty()) {
                sync.syncDraft(NoticeDraftSync.getPendingUuids(sync).remove(0));
            }
            return;
        }

        // 检查是否有未上传的附件
        boolean hasUnuploaded = false;
        // This reads the held draft, not the parameter. processRtfContent returns the same
        // instance that syncDraft loaded, so both hold the converted rich text.
        ArrayList<Attachment> attachments = info.getList_attachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 26) {
                    // Status 2 (failed upload) is not retried here; a null voice object is
                    // skipped.
                    if (attachment.getAtt_voice() != null
                            && attachment.getAtt_voice().getStatus() != 2) {
                        // An upload starts only when there is no objectId2 yet and a local path
                        // exists. For example, a clip with a path but no id is queued, while one
                        // that already has an id goes to the else branch.
                        if (StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2())
                                && !StringUtils3.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                            UploadAttachment uploadAttachment = new UploadAttachment();
                            uploadAttachment.setAttachment(attachment);
                            uploadAttachment.setIsUploaded(0);
                            uploadAttachment.setAttachmentType(26);
                            VoiceUploadManager.getInstance(NoticeDraftSync.getContext(sync))
                                    .uploadWithCallback(uploadAttachment,
                                            new VoiceUploadListener(this, uploadAttachment));
                            hasUnuploaded = true;
                        } else {
                            // The entry is either already uploaded or has nothing to upload, so
                            // the local path is dropped from this in-memory draft.
                            attachment.getAtt_voice().setLocal_Path(null);
                        }
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() != null
                            && attachment.getAtt_video().getStatus() != 2) {
                        if (StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2())
                                && !StringUtils3.isEmpty(attachment.getAtt_video().getFile_path())) {
                            UploadAttachment uploadAttachment = new UploadAttachment();
                            uploadAttachment.setAttachment(attachment);
                            uploadAttachment.setIsUploaded(0);
                            uploadAttachment.setAttachmentType(29);
                            // Each video registers its own listener in the uploader's listener set,
                            // then is queued (compressed, then uploaded).
                            VideoUploader.getInstance(NoticeDraftSync.getContext(sync))
                                    .addListener(new VideoUploadListener(this, uploadAttachment));
                            VideoUploader.getInstance(NoticeDraftSync.getContext(sync))
                                    .enqueueVideo(uploadAttachment);
                            hasUnuploaded = true;
                        } else {
                            attachment.getAtt_video().setFile_path(null);
                        }
                    }
                }
            }
        }

        // The uploads keep running, and their results save the draft and post syncDraft again. So
        // busy is released now rather than held across them.
        if (hasUnuploaded) {
            NoticeDraftSync.setBusy(sync, false);
            if (!NoticeDraftSync.getPendingUuids(sync).isEmpty()) {
                sync.syncDraft(NoticeDraftSync.getPendingUuids(sync).remove(0));
            }
            return;
        }

        // 所有附件已处理完毕，检查图片
        NoticeDraftSync.checkAndUploadImages(sync, info, new ContentImageCallback(this));
    }

    /**
     * processRtfContent turns task errors into onComplete(null), so failures reach the null branch
     * above, not this method.
     */
    @Override
    public void onError(Throwable e) {
    }
}
