/*
 * Builds the form for a reply off the main thread: the presenter fills image files, text fields
 * and attachment JSON, and then either InitReplyLoaderTask is posted to start the upload or
 * ShowUploadErrorTask if any step threw.
 */
package app.note.detail2;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class UploadTask implements Runnable {

    public final AttachmentPresenter presenter;
    public final List albumItems;
    public final String content;
    public final String atTo;
    public final List attachments;
    public final List atToInfos;

    public UploadTask(final AttachmentPresenter presenter,
                      final List albumItems, final String content,
                      final String atTo, final List attachments, final List atToInfos) {
        this.presenter = presenter;
        this.albumItems = albumItems;
        this.content = content;
        this.atTo = atTo;
        this.attachments = attachments;
        this.atToInfos = atToInfos;
    }

    @Override
    public void run() {
        HashMap<String, String> fields = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        try {
            presenter.fillFileParams(fields, files, albumItems);
            presenter.fillTextParams(fields, content, atTo);
            presenter.fillAttachmentParam(fields, attachments);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the task here; no loader is started, and only the failure message
            // is shown.
            presenter.handler.post(new ShowUploadErrorTask(this));
            return;
        }
        // The maps are handed over only after all three fill steps have succeeded.
        presenter.handler.post(new InitReplyLoaderTask(this, fields, files));
    }
}
