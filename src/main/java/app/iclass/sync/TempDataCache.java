/*
 * Holds values by string key in one process-wide map, so one screen can leave data for the next to
 * pick up. Every method is synchronized on the single instance, and entries stay until remove or
 * clear is called.
 */
package app.iclass.sync;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的临时数据中转：一个页面放入数据(如选中的附件列表)，下一个页面按键取出后移除。
 * 数据太大或不可序列化时，用它代替 Intent 传递。
 */
public class TempDataCache {

    private static final TempDataCache INSTANCE = new TempDataCache();

    private final Map<String, Object> data = new HashMap<>();

    private TempDataCache() {
    }

    public static TempDataCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object get(String key) {
        return data.get(key);
    }

    /**
     * Returns the value and drops it; a reader that calls get instead leaves the entry in the map.
     */
    public synchronized Object remove(String key) {
        return data.remove(key);
    }

    public synchronized void clear() {
        data.clear();
    }
}
