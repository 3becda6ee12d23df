package app.common.upload.record;

/**
 * Broadcasts about the upload records.
 */
public class UploadActions {

    /** The pending uploads or the uploaded records changed (an upload was added, finished or removed). */
    public static final String ACTION_RECORD_UPDATE = "com.elnoren.mobile.upload.RECORD_UPDATE";
}
