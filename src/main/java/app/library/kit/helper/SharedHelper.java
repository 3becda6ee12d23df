package app.library.kit.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory store of values shared between screens of one process (e.g. a list handed to the
 * next page). Values are kept until taken or cleared.
 */
public final class SharedHelper {

    private static final SharedHelper INSTANCE = new SharedHelper();

    private final Map<String, Object> values = new HashMap<>();

    public static SharedHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    /** Returns and removes the value. */
    public synchronized Object take(String key) {
        return values.remove(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
