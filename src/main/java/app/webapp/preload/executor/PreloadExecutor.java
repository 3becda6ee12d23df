/*
 * Runs preload work on a ThreadPoolExecutor whose threads are named preload_thread_1,
 * preload_thread_2 and so on; execute reports rejection or any other failure as false instead of
 * throwing.
 */
package app.webapp.preload.executor;

import android.support.annotation.NonNull;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadExecutor {
    public ThreadPoolExecutor executor;


    public PreloadExecutor(int corePoolSize) {
        // SynchronousQueue stores no tasks, so each task needs a free or new thread: with
        // corePoolSize 4 at most 5 run at once and a sixth is rejected. Idle threads, core
        // included, stop after 10 seconds.
        executor = new ThreadPoolExecutor(1, corePoolSize + 1,
                10, TimeUnit.SECONDS, new SynchronousQueue<>(),
                new PreloadThreadFactory());
        executor.allowCoreThreadTimeOut(true);
    }

    public boolean execute(Runnable task) {
        try {
            executor.execute(task);
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    public static class PreloadThreadFactory implements ThreadFactory {
        public AtomicInteger threadCounter = new AtomicInteger(0);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "preload_thread_" + threadCounter.incrementAndGet());
        }
    }
}
