/*
 * Process-wide list of activity launchers: register adds each non-null launcher once, judged by
 * equals, while holding the instance lock.
 */
package app.study.launcher.registry;

import java.util.ArrayList;
import java.util.List;

import app.launcher.ActivityLauncher;

/**
 * The launchers of picker screens, registered at start.
 */
public class LauncherRegistry {

    private static final LauncherRegistry INSTANCE = new LauncherRegistry();

    private final List<ActivityLauncher> items = new ArrayList<>();

    public static LauncherRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(ActivityLauncher item) {
        // Null launchers and launchers already in the list are skipped silently.
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

}
