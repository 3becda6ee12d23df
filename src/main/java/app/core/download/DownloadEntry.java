package app.core.download;

/**
 * One running download as the download registry keeps it: its task id and how far it has got,
 * in percent.
 */
public class DownloadEntry {

    private final String taskId;
    private volatile int progress;

    public DownloadEntry(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
