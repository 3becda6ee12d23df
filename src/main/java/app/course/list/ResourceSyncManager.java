/*
 * Runs collection loads through CollectionManager and reports each load's start and outcome to the
 * registered listeners. The listener list and the syncing flag are the shared state, read and
 * written only under this instance's lock. sync raises the flag before the load and lowers it in
 * the load's finish callback. The result then goes out to a snapshot of the listeners taken by
 * copy.
 */
package app.course.list;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the user's collection up to date with the server and tells the listeners how it went.
 */
public class ResourceSyncManager {

    /**
     * Gets onStart from each sync call that is not turned away, then onSuccess or onFailure as the
     * load's success flag says, with the load's message either way.
     */
    public interface ResourceSyncListener {
        void onStart();

        void onSuccess(String msg);

        void onFailure(String error);
    }

    private static final ResourceSyncManager INSTANCE = new ResourceSyncManager();

    private final List<ResourceSyncListener> listeners = new ArrayList<>();
    private boolean syncing;

    public static ResourceSyncManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addSyncListener(ResourceSyncListener listener) {
        // Null and an already registered listener (by equals) are skipped, so no listener hears an
        // event twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeSyncListener(ResourceSyncListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isSyncing() {
        return syncing;
    }

    /** Adds subs under root (root's own sub list is created when missing). */
    public static void attachSubResources(Resource root, List<Resource> subs) {
        if (root == null || subs == null) {
            return;
        }
        List<Resource> list = root.getSubResource();
        if (list == null) {
            list = new ArrayList<>();
            root.setSubResource(list);
        }
        for (Resource r : subs) {
            // Checked with Resource.equals, so subs already under root are not added again; new
            // ones keep their order in subs.
            if (!list.contains(r)) {
                list.add(r);
            }
        }
    }

    public void startSync(Activity activity) {
        sync(activity, true);
    }

    /** Loads the collection from the server; notify tells the listeners even when already syncing. */
    public void sync(Activity activity, boolean notify) {
        synchronized (this) {
            // Only a call with notify false is dropped while busy; startSync passes true, so it
            // always starts another load and sends another onStart.
            if (syncing && !notify) {
                return;
            }
            syncing = true;
        }
        Context context = activity.getApplicationContext();
        dispatchStart();
        CollectionManager.getInstance(context).loadResources(context, new CollectionManager.ResourceLoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinish(boolean success, String msg) {
                // Lowered before dispatching, so a listener that calls sync from onSuccess or
                // onFailure is not turned away as busy.
                synchronized (ResourceSyncManager.this) {
                    syncing = false;
                }
                dispatchResult(success, msg);
            }
        });
    }

    private List<ResourceSyncListener> copy() {
        synchronized (this) {
            return new ArrayList<>(listeners);
        }
    }

    void dispatchStart() {
        for (ResourceSyncListener l : copy()) {
            l.onStart();
        }
    }

    void dispatchResult(boolean success, String msg) {
        for (ResourceSyncListener l : copy()) {
            if (success) {
                l.onSuccess(msg);
            } else {
                l.onFailure(msg);
            }
        }
    }
}
