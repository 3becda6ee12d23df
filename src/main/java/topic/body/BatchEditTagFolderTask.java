/*
 * Runnable that, when run, calls BatchEditTagFolderActivity.checkLoadMoreOf with the activity
 * given at construction.
 */
package topic.body;

import com.elnoren.mobile.group.ui.BatchEditTagFolderActivity;

public class BatchEditTagFolderTask implements Runnable {
    public final BatchEditTagFolderActivity activity;

    public BatchEditTagFolderTask(BatchEditTagFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BatchEditTagFolderActivity.checkLoadMoreOf(activity);
    }
}
