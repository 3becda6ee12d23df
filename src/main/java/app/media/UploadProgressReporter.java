/*
 * Converts multipart byte counts into a percentage for its task; for example, 2,500 of 10,000
 * bytes publishes 25.
 */
package app.media;

public class UploadProgressReporter implements ProgressMultipartEntity2.ProgressListener {

    private final FileRelationUploadTask task;

    public UploadProgressReporter(FileRelationUploadTask task) {
        this.task = task;
    }

    @Override
    public void transferred(long bytesSent) {
        FileRelationUploadTask.publishProgressValues(task, (int) ((bytesSent / (float) FileRelationUploadTask.getTotalLength(task)) * 100));
    }
}
