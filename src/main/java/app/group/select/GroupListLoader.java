/*
 * Keeps a caller's DataLoadListener supplied with the group list held by the GroupManager
 * singleton. The constructor registers an inner GroupChangeListener with the manager, and
 * unregisterListener must be called to detach it, because that listener holds this loader. load()
 * delivers only once. Later deliveries come from the listener whenever the manager reports groups
 * loaded or refreshed with a title.
 */
package app.group.select;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import app.core.main.loader.DataLoadListener;

import java.util.ArrayList;
import java.util.List;

public class GroupListLoader {

    public Context context;
    public DataLoadListener<Group> callback;
    public List<Group> groups = new ArrayList<>();
    public boolean started = false;
    public boolean loaded = false;
    public GroupLoaderBase listener;

    public GroupListLoader(DataLoadListener<Group> callback, Context context) {
        this.callback = callback;
        this.context = context;
        listener = new GroupChangeListener(context);
        GroupManager.getInstance(context).addListener(listener);
    }

    public void load() {
        if (started) {
            return;
        }
        started = true;
        deliverGroups();
    }

    private void deliverGroups() {
        groups = GroupManager.getInstance(context).getGroups();
        // The callback always gets the current list at once, even if it is empty. A manager load
        // is requested only while no load event has arrived yet. The listener sets loaded before
        // redelivering, so an empty list after loading does not start another request.
        if (groups.isEmpty() && !loaded) {
            requestLoad();
        }
        callback.onLoaded(groups);
    }

    private void requestLoad() {
        GroupManager.getInstance(context).loadGroups(context, GroupManager.LoadMode.LOAD);
    }

    public void unregisterListener() {
        GroupManager.getInstance(context).removeListener(listener);
    }

    public class GroupChangeListener extends GroupLoaderBase {
        public GroupChangeListener(Context context) {
            super(context);
        }

        @Override
        public void loadGroups(GroupManager.LoadMode mode) {
            loaded = true;
        }

        @Override
        public void refreshGroups(GroupManager.LoadMode mode) {
        }

        @Override
        public void refreshGroupsWithTitle(GroupManager.LoadMode mode, String title) {
            loaded = true;
            deliverGroups();
        }

        @Override
        public void loadGroupsWithTitle(GroupManager.LoadMode mode, String title) {
            loaded = true;
            deliverGroups();
        }
    }

}
