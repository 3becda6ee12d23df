/*
 * Runs on the presenter's handler after UploadTask has built the form maps, and starts the reply
 * loader under LOADER_ID with the upload URL and callbacks holding those maps and the task's data.
 */
package app.note.detail2;

import android.os.Bundle;

import java.util.HashMap;

public class InitReplyLoaderTask implements Runnable {

    private final UploadTask uploadTask;
    private final HashMap fields;
    private final HashMap files;

    public InitReplyLoaderTask(final UploadTask uploadTask,
                               final HashMap fields,
                               final HashMap files) {
        this.uploadTask = uploadTask;
        this.fields = fields;
        this.files = files;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putString("url", uploadTask.presenter.getUploadUrl());
        // Loader calls belong on the handler's thread, which is why this step is posted rather
        // than run on the upload thread.
        uploadTask.presenter.loaderManager.initLoader(
                AttachmentPresenter.LOADER_ID,
                bundle,
                uploadTask.presenter.new ReplyLoaderCallbacks(
                        fields,
                        files,
                        uploadTask.content,
                        uploadTask.atToInfos,
                        uploadTask.attachments));
    }
}
