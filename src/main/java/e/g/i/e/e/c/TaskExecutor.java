package e.g.i.e.e.c;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器
 * */
public class TaskExecutor {

    /**
     * Single-thread by default, so frames are processed one at a time in order.
     */
    public ExecutorService executor;
    public Handler handler;

    public TaskExecutor() {
        this(Executors.newSingleThreadExecutor());
    }

    public TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    public void postToMain(Runnable run) {
        // Handler is created lazily on the main looper; the lock is on the class, so it is shared
        // by all instances.
        if (handler == null) {
            synchronized (TaskExecutor.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        handler.post(run);
    }

    public void postDelayed(Runnable run, long delayMillis) {
        if (handler == null) {
            synchronized (TaskExecutor.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        handler.postDelayed(run, delayMillis);
    }

    public void cancelMainCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void stopAll() {
        shutdown();
        cancelMainCallbacks();
    }

    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts the running task; the instance can't run tasks again, so
            // callers check isActive and make a new one.
            executor.shutdownNow();
        }
    }

    public synchronized boolean isActive() {
        return executor != null && !executor.isShutdown();
    }
}
