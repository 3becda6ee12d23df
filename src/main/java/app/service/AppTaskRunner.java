package app.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds work that waits for the app to be ready and runs it, in the order it was added, when
 * run() is called.
 */
public class AppTaskRunner {

    private static final AppTaskRunner INSTANCE = new AppTaskRunner();

    private final List<Runnable> pending = new ArrayList<>();

    public static AppTaskRunner getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Runnable task) {
        pending.add(task);
    }

    public void run() {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
