/*
 * Request callback that sends an attachment through the service in ServiceRegistry slot D, using
 * the presenter's context. It prefers an attachment parsed from the result string and falls back
 * to the attachment captured at construction.
 */
package app.note.editor;

import app.study.editor.core.AttachmentPresenter;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import app.attachment.AttachmentParser;
import app.cache.RequestTask;
import app.registry.ServiceRegistry;

public class AttachmentSaveCallback extends RequestTask {
    public final AttachmentPresenter presenter;
    public final Attachment attachment;

    public AttachmentSaveCallback(AttachmentPresenter presenter, Attachment attachment) {
        this.presenter = presenter;
        this.attachment = attachment;
    }

    @Override
    public void run(String result) {
        // An empty or null result and a parse that returns null both fall back to the captured
        // attachment, so each call ends in exactly one send.
        if (!TextUtils.isEmpty(result)) {
            Attachment parsed = AttachmentParser.parseAttachment(result);
            if (parsed != null) {
                ServiceRegistry.getSlotD().sendAttachment(AttachmentPresenter.getContext(this.presenter), parsed);
            } else {
                ServiceRegistry.getSlotD().sendAttachment(AttachmentPresenter.getContext(this.presenter), this.attachment);
            }
        } else {
            ServiceRegistry.getSlotD().sendAttachment(AttachmentPresenter.getContext(this.presenter), this.attachment);
        }
    }
}
