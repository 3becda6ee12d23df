package app.study.controller;

import java.util.ArrayList;
import java.util.List;

import app.course.list.ResourceManager;

/**
 * The handlers of scanned codes and resources, registered at start.
 */
public class ControllerRegistry {

    private static final ControllerRegistry INSTANCE = new ControllerRegistry();

    private final List<ResourceManager> items = new ArrayList<>();

    public static ControllerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(ResourceManager item) {
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

}
