package app.group.classid;

import com.elnoren.mobile.group.ui.BatchEditTagFolderActivity;

/**
 * Runnable wrapper that forwards to the activity's static checkLoadMoreOf, so the check can be
 * posted to a handler or view queue.
 */
public class TopicFolderBatchEditTask implements Runnable {

    public final BatchEditTagFolderActivity activity;

    public TopicFolderBatchEditTask(BatchEditTagFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BatchEditTagFolderActivity.checkLoadMoreOf(activity);
    }
}
