package app.group;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NotifyFrom;

/**
 * Told when a cached group changes. Observers override the form they need; the one with the
 * source of the change passes to the plain one.
 */
public abstract class GroupChangeListener {

    public void onGroupChanged(Group group) {
    }

    public void onGroupChanged(Group group, NotifyFrom from) {
        onGroupChanged(group);
    }
}
