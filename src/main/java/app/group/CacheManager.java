package app.group;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NotifyFrom;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups' shared change notice: screens that list groups register a GroupChangeListener while
 * they exist, and a screen that changes a group (the group info page after joining) tells them.
 */
public class CacheManager {

    private static CacheManager instance;

    private final List<GroupChangeListener> observers = new CopyOnWriteArrayList<>();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void registerObserver(GroupChangeListener observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(GroupChangeListener observer) {
        observers.remove(observer);
    }

    /** The current user joined the group: every registered screen updates its entry. */
    public void notifyJoined(Group group) {
        for (GroupChangeListener observer : observers) {
            observer.onGroupChanged(group, NotifyFrom.GROUPINFO);
        }
    }

    /** A changed group, with the screen it came from so that screen can skip its own change. */
    public void notifyChanged(Group group, NotifyFrom from) {
        for (GroupChangeListener observer : observers) {
            observer.onGroupChanged(group, from);
        }
    }

    /** Groups were joined, quit or edited without a single group to pass: cached data is dropped so lists reload. */
    public void notifyChanged() {
        contact.repository.CacheManager.getInstance().clearAll();
    }

    /** A newly joined group is kept in the shared cache under its id. */
    public void addGroup(Group group) {
        if (group != null) {
            contact.repository.CacheManager.getInstance().put("group_" + group.getId(), group);
        }
    }
}
