/*
 * Tracks LiveResultTask instances and tells listeners the task count whenever a task is added or
 * removed. Subclasses share its RxExecutor for background actions. execute() ends all of that
 * executor's work by disposing it.
 */
package app.attendance.stats;

import java.util.ArrayList;
import java.util.List;

public class TaskTracker {

    public static final String TAG = "";

    protected List<LiveResultTask> tasks = new ArrayList<>();

    protected List<Listener> listeners = new ArrayList<>();

    protected RxExecutor executor = new RxExecutor();

    public void addTask(LiveResultTask task) {
        tasks.add(task);
        // Null entries in listeners are skipped, so a registered null does not stop the other
        // listeners from being notified.
        for (Listener listener : listeners) {
            if (listener != null) {
                // Listeners receive the size after the change; for example, adding to an empty
                // tracker reports 1, and removing it again reports 0.
                listener.onTaskCountChanged(TaskTracker.this, tasks.size());
            }
        }
    }

    public void removeTask(LiveResultTask task) {
        tasks.remove(task);

        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onTaskCountChanged(TaskTracker.this, tasks.size());
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Disposes every subscription held by the executor. The field is never replaced, so work
     * submitted through it afterwards is disposed as soon as it is added.
     */
    public void execute() {
        if (executor != null) {
            executor.dispose();
        }
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public interface Listener {
        void onTaskCountChanged(TaskTracker sender, int taskCount);
    }
}
