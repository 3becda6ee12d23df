/*
 * Posted by UploadTask when building the form fails, to show the fixed failure message on the
 * handler's thread.
 */
package app.note.detail2;

public class ShowUploadErrorTask implements Runnable {

    private final UploadTask uploadTask;

    public ShowUploadErrorTask(final UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        uploadTask.presenter.showMessage("抱歉，回复发表失败~~(>_<)~~，请稍后再试");
    }
}
