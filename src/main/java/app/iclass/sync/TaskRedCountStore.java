package app.iclass.sync;

import android.content.Context;

import com.elnoren.mobile.course.persistence.db.TaskRedCount;
import com.elnoren.mobile.course.persistence.db.TaskRedCountDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Marks course activities as read for an account, so their red dot goes away (e.g. after the
 * activity was opened from a chat card or a push message).
 */
public class TaskRedCountStore {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final TaskRedCountDatabase database;

    public TaskRedCountStore(Context context) {
        this.database = TaskRedCountDatabase.getInstance(context.getApplicationContext());
    }

    /** Marks the activity aid read for the account puid, in the background. */
    public void markRead(final String aid, final String puid) {
        if (aid == null || puid == null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                markReadNow(aid, puid);
            }
        });
    }

    /** The same, on the calling thread; returns the stored mark. */
    public TaskRedCount markReadNow(String aid, String puid) {
        TaskRedCount count = database.taskRedCountDao().findRedCount(puid, aid);
        if (count == null) {
            count = new TaskRedCount();
            count.setAid(aid);
            count.setPuid(puid);
            count.setStartTime(System.currentTimeMillis());
        }
        count.setRead(1);
        database.taskRedCountDao().insert(count);
        return count;
    }

    public boolean isRead(String aid, String puid) {
        TaskRedCount count = database.taskRedCountDao().findRedCount(puid, aid);
        return count != null && count.getRead() == 1;
    }
}
