package app.group.classid;

import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;

/**
 * Runnable wrapper that forwards to the activity's static callCheckRecycle, so the check can be
 * posted to a handler or view queue.
 */
public class TopicFolderBatchEditTask implements Runnable {

    public final BatchEditTopicFolderActivity activity;

    public TopicFolderBatchEditTask(BatchEditTopicFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BatchEditTopicFolderActivity.callCheckRecycle(activity);
    }
}
