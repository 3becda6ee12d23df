/*
 * Collects StudyModule instances in one process-wide registry, reached through getInstance, in the
 * order they were registered.
 */
package app.study.module.loader;

import java.util.ArrayList;
import java.util.List;

import app.study.api.bridge.study.StudyModule;

/**
 * The app's loaded modules, registered at start.
 */
public class ModuleLoader {

    private static final ModuleLoader INSTANCE = new ModuleLoader();

    private final List<StudyModule> items = new ArrayList<>();

    public static ModuleLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so threads can register at once; a null module, or one already held (equal by
     * equals), is ignored, so no module is listed twice.
     */
    public synchronized void register(StudyModule item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

}
