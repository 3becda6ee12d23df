/*
 * Relays the outcome of one queued video upload back to NoticeDraftSync. Success copies the server
 * fields into the stored draft, and failure marks the entry with status 2. Either path re-runs
 * syncDraft for that draft. Start, progress and cancel are ignored.
 */
package app.contacts.select2;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import app.attachment.UploadCallback;

class VideoUploadListener implements UploadCallback {

    private final UploadAttachment attachment;
    private final DraftUploadCallback owner;

    VideoUploadListener(DraftUploadCallback owner, UploadAttachment attachment) {
        this.owner = owner;
        this.attachment = attachment;
    }

    @Override
    public void onUploadStart(UploadAttachment uploadAttachment) {
    }

    @Override
    public void onUploadProgress(UploadAttachment uploadAttachment, int current, int total) {
    }

    @Override
    public void onUploadSuccess(UploadAttachment uploadAttachment) {
        // Passes the attachment captured at construction, whose file path is the match key, not
        // the callback argument.
        NoticeDraftSync.applyVideoResult(owner.sync, owner.info, attachment);
    }

    @Override
    public void onUploadCancel(UploadAttachment uploadAttachment) {
    }

    @Override
    public void onUploadFailed(UploadAttachment uploadAttachment) {
        NoticeDraftSync.markVideoFailed(owner.sync, owner.info, attachment);
    }
}
