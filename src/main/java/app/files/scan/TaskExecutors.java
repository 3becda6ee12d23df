package app.files.scan;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors for the file scans: a shared pool whose idle threads end by themselves, so a slow folder
 * never holds up the next scan.
 */
public class TaskExecutors {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public Executor create() {
        return POOL;
    }
}
