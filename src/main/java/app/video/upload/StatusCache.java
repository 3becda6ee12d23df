/*
 * Keeps an int status per String key together with the time it was stored, in one shared
 * BoundedCache created on the first getInstance call with max 5000 and timeout 3000; cacheStatus
 * stamps each Entry with the current millisecond time.
 */
package app.video.upload;

import app.search.ui.BoundedCache;

public class StatusCache extends BoundedCache<String, StatusCache.Entry> {
    public static StatusCache INSTANCE;

    public static StatusCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StatusCache(5000, 1000 * 3);
        }
        return INSTANCE;
    }

    public StatusCache(int max, int timeout) {
        super(max, timeout);
    }

    public void cacheStatus(String uid, int status) {
        Entry entry = new Entry();
        entry.status = status;
        entry.time = System.currentTimeMillis();
        super.put(uid, entry);
    }

    public static class Entry {
        public int status;
        public long time;
    }
}
