/*
 * Builds the app's executors, all with daemon threads named from a shared pool counter. BACKGROUND
 * is created at class load from the CPU count, and every plain getter returns it; the other
 * methods each build a new pool for the caller. Sized pools queue at most 128 tasks and run
 * rejected work on the submitting thread, while the fixed and serial pools use the Executors
 * defaults.
 */
package app.base2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's thread pools: one shared background pool, and factories for pools of a given size.
 */
public class ThreadPools {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * CPU count minus one, clamped to 2..4: 8 CPUs give min(7,4)=4, and one CPU gives max(2,0)=2.
     */
    private static final int DEFAULT_CORE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int DEFAULT_MAX = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * Declared before BACKGROUND because static fields initialise in order, and BACKGROUND's
     * initialiser calls threadFactory(), which reads this counter.
     */
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    /** The shared background pool. */
    public static final ThreadPoolExecutor BACKGROUND = newExecutor(DEFAULT_CORE, Math.max(DEFAULT_CORE, DEFAULT_MAX), KEEP_ALIVE_SECONDS);

    /**
     * Each call takes the next pool number and numbers that pool's threads from 1, as in
     * pool-3-thread-1; daemon threads don't keep the JVM alive at exit.
     */
    private static ThreadFactory threadFactory() {
        final int pool = POOL_NUMBER.getAndIncrement();
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "pool-" + pool + "-thread-" + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        };
    }

    /**
     * All the getters here return the same shared pool, so work sent through any of them shares
     * its threads and queue.
     */
    public static Executor getExecutor() {
        return BACKGROUND;
    }

    public static Executor getDefaultExecutor() {
        return BACKGROUND;
    }

    public static Executor defaultExecutor() {
        return BACKGROUND;
    }

    public static Executor getBackgroundExecutor() {
        return BACKGROUND;
    }

    public static Executor getWorkerExecutor() {
        return BACKGROUND;
    }

    public static Executor getIoExecutor() {
        return BACKGROUND;
    }

    /** A new pool of the default size. */
    public static ThreadPoolExecutor newExecutor() {
        return newExecutor(DEFAULT_CORE, Math.max(DEFAULT_CORE, DEFAULT_MAX), KEEP_ALIVE_SECONDS);
    }

    public static ThreadPoolExecutor newDefaultPool() {
        return newExecutor();
    }

    public static ThreadPoolExecutor createExecutor() {
        return newExecutor();
    }

    /** A new pool that runs at most maxThreads tasks at once; idle threads end. */
    public static ThreadPoolExecutor newExecutor(int maxThreads) {
        ThreadPoolExecutor executor = newExecutor(maxThreads, maxThreads, KEEP_ALIVE_SECONDS);
        // With core equal to max, a thread starts for each task up to maxThreads before any
        // queueing; core timeout then lets all of them end after 30 idle seconds.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static ThreadPoolExecutor getThreadPool(int maxThreads) {
        return newExecutor(maxThreads);
    }

    public static ThreadPoolExecutor create(int maxThreads) {
        return newExecutor(maxThreads);
    }

    public static ExecutorService getFixedPool(int threads) {
        return Executors.newFixedThreadPool(threads, threadFactory());
    }

    /**
     * core threads stay; up to max run when the queue of waiting tasks is full (it holds 128);
     * extra threads end after keepAliveSeconds idle.
     */
    public static ThreadPoolExecutor newExecutor(int core, int max, int keepAliveSeconds) {
        // Extra threads above core start only once 128 tasks are waiting. BACKGROUND on 8 CPUs
        // with long tasks: tasks 1-4 start core threads, 5-132 wait, 133-145 add threads 5-17, and
        // the 146th is rejected.
        return newExecutor(core, max, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128));
    }

    public static ThreadPoolExecutor newPool(int core, int max, int keepAliveSeconds) {
        return newExecutor(core, max, keepAliveSeconds);
    }

    public static ThreadPoolExecutor newThreadPool(int core, int max, int keepAliveSeconds) {
        return newExecutor(core, max, keepAliveSeconds);
    }

    public static ThreadPoolExecutor create(int core, int max, int keepAliveSeconds) {
        return newExecutor(core, max, keepAliveSeconds);
    }

    public static ThreadPoolExecutor newExecutor(int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue) {
        // CallerRunsPolicy runs a rejected task on the submitting thread instead of throwing;
        // after shutdown it discards the task.
        return new ThreadPoolExecutor(core, max, keepAlive, unit, queue, threadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /** One task after another, in order. */
    public static ExecutorService serial() {
        return Executors.newSingleThreadExecutor(threadFactory());
    }

    public static ExecutorService getSerialExecutor() {
        return serial();
    }
}
