/*
 * Relays the outcome of one voice upload back to NoticeDraftSync. Success copies objectId2 and
 * type into the stored draft, and failure marks the entry with status 2. Either path re-runs
 * syncDraft for that draft. Start, progress and cancel are ignored.
 */
package app.contacts.select2;

import com.elnoren.mobile.attachment.bean.UploadAttachment;

import app.attachment.UploadCallback;

class VoiceUploadListener implements UploadCallback {

    private final UploadAttachment attachment;
    private final DraftUploadCallback owner;

    VoiceUploadListener(DraftUploadCallback owner, UploadAttachment attachment) {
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
        // Passes the attachment captured at construction, whose local path is the match key, not
        // the callback argument.
        NoticeDraftSync.applyVoiceResult(owner.sync, owner.info, attachment);
    }

    @Override
    public void onUploadCancel(UploadAttachment uploadAttachment) {
    }

    @Override
    public void onUploadFailed(UploadAttachment uploadAttachment) {
        NoticeDraftSync.markVoiceFailed(owner.sync, owner.info, attachment);
    }
}
