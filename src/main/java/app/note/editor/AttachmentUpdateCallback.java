/*
 * Request callback that turns an attachment into LiveData through ServiceRegistry slot D and
 * observes it, opening the emitted attachment's video through the presenter. Like the save
 * callback, it prefers the attachment parsed from the result and falls back to the one captured at
 * construction.
 */
package app.note.editor;

import app.study.editor.core.AttachmentPresenter;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import app.attachment.AttachmentParser;
import app.cache.RequestTask;
import app.registry.ServiceRegistry;

public class AttachmentUpdateCallback extends RequestTask {
    public final AttachmentPresenter presenter;
    public final Attachment attachment;

    public AttachmentUpdateCallback(AttachmentPresenter presenter, Attachment attachment) {
        this.presenter = presenter;
        this.attachment = attachment;
    }

    @Override
    public void run(String result) {
        if (!TextUtils.isEmpty(result)) {
            Attachment parsed = AttachmentParser.parseAttachment(result);
            LiveData data;
            if (parsed != null) {
                data = ServiceRegistry.getSlotD().toLiveAttachment(AttachmentPresenter.getContext(this.presenter), parsed);
            } else {
                data = ServiceRegistry.getSlotD().toLiveAttachment(AttachmentPresenter.getContext(this.presenter), this.attachment);
            }
            // A null LiveData means nothing is observed and no video is opened.
            if (data != null) {
                // The presenter's context is cast to LifecycleOwner, so it must be one or this
                // throws ClassCastException. Each emitted attachment opens the video by its cid
                // and video URL.
                data.observe((LifecycleOwner) AttachmentPresenter.getContext(this.presenter), (Observer<Attachment>) updated -> this.presenter.openVideoUrl(updated.getCid(), updated.getAtt_video().getUrl()));
            }
        } else {
            // With no result, the captured attachment is only sent, not observed, so no video is
            // opened on this path.
            ServiceRegistry.getSlotD().sendAttachment(AttachmentPresenter.getContext(this.presenter), this.attachment);
        }
    }
}
