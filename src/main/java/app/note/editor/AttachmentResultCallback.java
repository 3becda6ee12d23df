/*
 * Request callback that passes its string result, together with the presenter and attachment
 * captured at construction, straight to AttachmentPresenter.applyAttachments, with no checks of
 * its own.
 */
package app.note.editor;

import app.study.editor.core.AttachmentPresenter;

import com.elnoren.mobile.attachment.Attachment;

import app.cache.RequestTask;

public class AttachmentResultCallback extends RequestTask {
    public final AttachmentPresenter presenter;
    public final Attachment attachment;

    public AttachmentResultCallback(AttachmentPresenter presenter, Attachment attachment) {
        this.presenter = presenter;
        this.attachment = attachment;
    }

    @Override
    public void run(String result) {
        AttachmentPresenter.applyAttachments(this.presenter, this.attachment, result);
    }
}
