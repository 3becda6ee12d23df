package app.core.api.upload;

import com.elnoren.upload.entity.UploadFileInfo;

/**
 * Callbacks of the pending uploads screen: a row's progress listener, and what the rows tell
 * their screen.
 */
public class UploadCallbacks {

    /** The progress of one row's upload; paused while its screen is not visible. */
    public interface ProgressListener {
        void onPause();

        void onResume();
    }

    public interface UploadCallback {
        /** The upload was stopped and taken off the list. */
        void onUploadRemoved(UploadFileInfo record);

        /** The upload has completed. */
        void onUploadFinished(UploadFileInfo record);

        /** The user deleted the pending upload. */
        void onUploadDeleted(UploadFileInfo record);

        void addListener(ProgressListener listener);

        void removeListener(ProgressListener listener);
    }
}
