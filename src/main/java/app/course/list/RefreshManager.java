package app.course.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the course lists to reload (after a course was created, joined or left).
 */
public class RefreshManager {

    public interface RefreshListener {
        void onRefresh();
    }

    private static final RefreshManager INSTANCE = new RefreshManager();

    private final List<RefreshListener> listeners = new ArrayList<>();
    private int refreshCount;

    public static RefreshManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(RefreshListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    /** How many refreshes were asked for so far. */
    public synchronized int getRefreshCount() {
        return refreshCount;
    }

    public void notifyRefresh() {
        List<RefreshListener> copy;
        synchronized (this) {
            refreshCount++;
            copy = new ArrayList<>(listeners);
        }
        for (RefreshListener l : copy) {
            l.onRefresh();
        }
    }
}
