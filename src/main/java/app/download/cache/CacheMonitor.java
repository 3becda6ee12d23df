package app.download.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The files the app cached for offline use (e.g. downloaded chapter videos), so they can be
 * listed, measured and cleared together.
 */
public class CacheMonitor {

    private static final CacheMonitor INSTANCE = new CacheMonitor();

    private final Set<String> paths = new LinkedHashSet<>();

    public static CacheMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized boolean contains(String path) {
        return path != null && paths.contains(path);
    }

    public synchronized void add(String path) {
        if (path != null) {
            paths.add(path);
        }
    }

    public synchronized void remove(String path) {
        paths.remove(path);
    }

    public synchronized List<String> getPaths() {
        return new ArrayList<>(paths);
    }

    /** Bytes of the cached files that still exist. */
    public synchronized long totalSize() {
        long size = 0;
        for (String p : paths) {
            File f = new File(p);
            if (f.isFile()) {
                size += f.length();
            }
        }
        return size;
    }

    /** Deletes the cached files and forgets them; returns how many were deleted. */
    public synchronized int clear() {
        int n = 0;
        for (String p : paths) {
            if (new File(p).delete()) {
                n++;
            }
        }
        paths.clear();
        return n;
    }
}
