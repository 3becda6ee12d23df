/*
 * Keeps the CleanupModule instances registered at start in one shared registry, reached through
 * getInstance, in the order they were added.
 */
package app.study.upload;

import java.util.ArrayList;
import java.util.List;

import app.study.api.bridge.cleanup.CleanupModule;

/**
 * The background jobs scheduled at start, registered at start.
 */
public class TaskScheduler {

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private final List<CleanupModule> items = new ArrayList<>();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so concurrent callers cannot both add; a null item or one already held (equal
     * by equals) is skipped, so each module appears once.
     */
    public synchronized void register(CleanupModule item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

}
