package app.course.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the collection screens that what the user collected changed (a subscription was added,
 * removed or updated elsewhere), so they reload.
 */
public class ResourceCollectManager {

    public interface OnCollectChangedListener {
        void onCollectChanged();
    }

    public interface CollectListener extends OnCollectChangedListener {
    }

    private static final ResourceCollectManager INSTANCE = new ResourceCollectManager();

    private final List<OnCollectChangedListener> listeners = new ArrayList<>();

    public static ResourceCollectManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(OnCollectChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(OnCollectChangedListener listener) {
        listeners.remove(listener);
    }

    public void addListener(CollectListener listener) {
        register(listener);
    }

    public void removeListener(CollectListener listener) {
        unregister(listener);
    }

    public synchronized int getListenerCount() {
        return listeners.size();
    }

    public void notifyListeners() {
        List<OnCollectChangedListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (OnCollectChangedListener l : copy) {
            l.onCollectChanged();
        }
    }
}
