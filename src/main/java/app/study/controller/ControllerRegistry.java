/*
 * Process-wide registry: register adds each non-null object once, judged by equals, while holding
 * the instance lock.
 */
package app.study.controller;

import java.util.ArrayList;
import java.util.List;


/**
 * The handlers of scanned codes and resources, registered at start.
 */
public class ControllerRegistry {

    private static final ControllerRegistry INSTANCE = new ControllerRegistry();

    private final List<Object> items = new ArrayList<>();

    public static ControllerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object item) {
        // Null items and items already present are ignored.
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

}
