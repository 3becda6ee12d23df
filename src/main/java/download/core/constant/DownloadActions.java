package download.core.constant;

/**
 * Intent actions of the download service: ACTION starts, pauses or cancels a download
 * (DownloadService), completedAction is broadcast when a book download has finished.
 */
public class DownloadActions {

    public static final String ACTION = "com.elnoren.mobile.action.DOWNLOAD";
    public static final String completedAction = "com.elnoren.mobile.action.DOWNLOAD_COMPLETED";
}
