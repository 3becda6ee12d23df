/*
 * Caches objects parsed from JSON text, keyed by that text together with the target class, in a
 * synchronized list kept in insertion order. getCached parses on the calling thread, loadAsync on
 * a small shared pool, and both refresh a hit's timestamp; once the list reaches 1000 entries, the
 * earliest-added ones are removed before a new entry goes in.
 */
package app.chat.message;

import android.text.TextUtils;

import app.async.AsyncTaskListener;
import app.base2.ThreadPools;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class SessionManager {

    public class CacheEntry<T> {
        String key;
        Class<T> type;
        T value;
        long timestamp;
    }

    public static SessionManager instance;

    public static Executor executor = ThreadPools.newThreadPool(2, 3, 5);

    /**
     * Order of insertion, not timestamp, decides which entries trimming removes.
     */
    private List<CacheEntry> entries = Collections.synchronizedList(new ArrayList<>());

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private void trimIfFull() {
        if (entries.size() >= 1000) {
            removeOldest();
        }
    }

    private synchronized void removeOldest() {
        int count = 0;
        // Stops after the 201st removal, so a list of 1000 entries drops to 799.
        while (!entries.isEmpty()) {
            entries.remove(0);
            if (++count > 200) {
                return;
            }
        }
    }

    // The key is the JSON text itself; it is parsed into the given type and remembered.
    public <T> T getCached(String cacheKey, Class<T> type) {
        CacheEntry ce = null;
        // Iterates a snapshot array so concurrent adds cannot break the scan; type must be the
        // same Class object and the key text equal.
        for (CacheEntry candidate : entries.toArray(new CacheEntry[0])) {
            if (type == candidate.type && TextUtils.equals(cacheKey, candidate.key)) {
                ce = candidate;
                ce.timestamp = System.currentTimeMillis();
                if (ce.value != null) {
                    return (T) ce.value;
                }
                // A matching entry with a null value is reused and filled by reparsing below
                // rather than duplicated.
                break;
            }
        }
        trimIfFull();
        if (ce == null) {
            ce = new CacheEntry();
            ce.key = cacheKey;
            ce.type = type;
            ce.timestamp = System.currentTimeMillis();
            entries.add(ce);
        }
        T t = JsonParser.getInstance().fromJson(cacheKey, type);
        ce.value = t;
        return t;
    }

    public <T> T loadAsync(final String key, final Class<T> type, final AsyncTaskListener callback) {
        // On a hit the cached value is returned at once, possibly null, and the callback is not
        // invoked.
        for (CacheEntry ce : entries.toArray(new CacheEntry[0])) {
            if (ce != null && type == ce.type && TextUtils.equals(key, ce.key)) {
                ce.timestamp = System.currentTimeMillis();
                return (T) ce.value;
            }
        }

        TaskExecutor.getInstance().prepare(new BackgroundTask<CacheEntry>() {
            @Override
            public CacheEntry doInBackground() {
                trimIfFull();
                CacheEntry ce = new CacheEntry();
                ce.key = key;
                ce.type = type;
                ce.timestamp = System.currentTimeMillis();
                // The entry is listed before parsing, so a concurrent lookup can find it with a
                // null value.
                entries.add(ce);

                T t = JsonParser.getInstance().fromJson(key, type);
                ce.value = t;
                return ce;
            }
        }, executor).subscribe(new TaskCallback<CacheEntry>() {
            @Override
            public void onComplete(CacheEntry ce) {
                if (callback != null) {
                    // The callback gets the whole entry on success and null on failure; loadAsync
                    // itself returns null on a miss.
                    callback.onPostExecute(ce);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
        return null;
    }

    public synchronized void clear() {
        entries.clear();
    }
}
