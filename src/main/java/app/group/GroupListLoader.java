package app.group;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TDataList;

import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;

/**
 * Loads one page of groups from a group-list URL in the background (GroupParser, plain groups)
 * and delivers the TDataList to the callback while the owner lives; loadTask can be cancelled.
 */
public class GroupListLoader {

    public final Context context;
    public AsyncJob<TDataList<Group>> loadTask;

    public GroupListLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadGroups(LifecycleOwner owner, final String url, TaskCallback callback) {
        loadTask = TaskExecutor.getInstance().execute(new BackgroundTask<TDataList<Group>>() {
            @Override
            public TDataList<Group> doInBackground() {
                return GroupParser.fetchPlainGroupList(url, context);
            }
        });
        loadTask.bind(owner, callback);
    }
}
