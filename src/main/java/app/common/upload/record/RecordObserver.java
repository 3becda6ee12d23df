package app.common.upload.record;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import app.core.store.db.UploadManager;

/**
 * Follows the pending uploads a screen shows: while registered, deleting a record stops its
 * upload first, and unregistering forgets the records that were deleted.
 */
public class RecordObserver {

    private Context context;
    private final Set<String> deleted = new HashSet<>();

    public void register(Context context) {
        this.context = context.getApplicationContext();
    }

    public void unregister() {
        deleted.clear();
        context = null;
    }

    /** Stops the upload of the record (its upload id) before the record is deleted. */
    public void deleteRecord(String upid) {
        if (context == null || upid == null) {
            return;
        }
        deleted.add(upid);
        UploadManager.cancelUpload(upid);
    }
}
