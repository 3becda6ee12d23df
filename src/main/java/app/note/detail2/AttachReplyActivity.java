package app.note.detail2;

/**
 * The reply editor activity (attachments + text, posted to getUploadUrl) under the name its subclasses use:
 * the editor itself is AttachmentPresenter of this package.
 */
public abstract class AttachReplyActivity extends AttachmentPresenter {

    /** True while an existing reply is edited. */
    public boolean isEditReply() {
        return canFinishWithoutPrompt();
    }
}
