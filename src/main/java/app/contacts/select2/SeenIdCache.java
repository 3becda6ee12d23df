/*
 * Holds a process-wide, in-memory list of recently seen ids without duplicates, dropping the
 * oldest entries once it reaches 100.
 */
package app.contacts.select2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * classDesc: ID缓存，超过100条时移除最早的11条
 */
public class SeenIdCache {
    public static SeenIdCache instance;

    public List<String> ids;

    public SeenIdCache() {
        ids = new ArrayList<>();
    }

    public static SeenIdCache getInstance() {
        if (instance == null) {
            instance = new SeenIdCache();
        }
        return instance;
    }

    /**
     * An empty or null id is never reported as present.
     */
    public boolean containsId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return ids.contains(id);
    }

    public void addId(String id) {
        if (!ids.contains(id)) {
            // When the list holds 100 or more ids, indices 10 down to 0 are removed first, so a
            // full list of 100 falls to 89 and the new id makes 90.
            if (ids.size() > 99) {
                for (int i = 10; i >= 0; --i) {
                    ids.remove(i);
                }
            }
            ids.add(id);
        }
    }
}
