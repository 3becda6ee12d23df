/*
 * Wraps an ExecutorService and builds AsyncJob instances that run BackgroundTask work on it, on an
 * Executor the caller gives, or on the main thread. Shared instances are created lazily with
 * double-checked locking on the class, and many static and instance methods are plain aliases that
 * lead into getInstance, io, getSerialInstance or prepare. A main-looper Handler, created on first
 * use, serves postToMain and postDelayed. shutdown and stopAll end an instance for good, so owners
 * that need fresh work check isActive and build a new one.
 */
package e.g.i.e.e.c;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.library.async.job.JavaAsyncJob;

import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器
 * */
public class TaskExecutor {

    /**
     * The pool behind execute(Runnable) and, unless jobExecutor is set, behind prepared jobs.
     */
    public ExecutorService executor;
    /**
     * Created on first post, one per instance, so cancelMainCallbacks removes only this instance's
     * posts.
     */
    public Handler handler;

    public TaskExecutor() {
        this(Executors.newSingleThreadExecutor());
    }

    public TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /** Where the jobs of this executor run; its executor unless set otherwise (the main thread). */
    public Executor jobExecutor;

    /**
     * volatile lets the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile TaskExecutor defaultInstance;
    private static volatile TaskExecutor ioInstance;
    private static volatile TaskExecutor serialInstance;
    private static volatile TaskExecutor mainInstance;

    /** The shared executor for app work: a pool sized to the cores. */
    public static TaskExecutor getInstance() {
        if (defaultInstance == null) {
            synchronized (TaskExecutor.class) {
                if (defaultInstance == null) {
                    // At least two threads: a single-core device gets 2 and an eight-core device
                    // gets 8.
                    defaultInstance = new TaskExecutor(Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors())));
                }
            }
        }
        return defaultInstance;
    }

    /** The shared executor for blocking I/O: threads are added as needed. */
    public static TaskExecutor io() {
        if (ioInstance == null) {
            synchronized (TaskExecutor.class) {
                if (ioInstance == null) {
                    ioInstance = new TaskExecutor(Executors.newCachedThreadPool());
                }
            }
        }
        return ioInstance;
    }

    /** The shared executor that runs its tasks one at a time, in the order given. */
    public static TaskExecutor getSerialInstance() {
        if (serialInstance == null) {
            synchronized (TaskExecutor.class) {
                if (serialInstance == null) {
                    serialInstance = new TaskExecutor();
                }
            }
        }
        return serialInstance;
    }

    /** The executor whose jobs run on the main thread. */
    public static TaskExecutor getMainExecutor() {
        if (mainInstance == null) {
            synchronized (TaskExecutor.class) {
                if (mainInstance == null) {
                    TaskExecutor main = new TaskExecutor();
                    // Prepared jobs are posted through this instance's Handler, while
                    // execute(Runnable) still runs on its single background thread.
                    main.jobExecutor = main::postToMain;
                    mainInstance = main;
                }
            }
        }
        return mainInstance;
    }

    /**
     * getDefault, get, common, getExecutor and getLifecycleInstance all return the same shared
     * pool.
     */
    public static TaskExecutor getDefault() {
        return getInstance();
    }

    public static TaskExecutor get() {
        return getInstance();
    }

    public static TaskExecutor common() {
        return getInstance();
    }

    public static TaskExecutor getExecutor() {
        return getInstance();
    }

    public static TaskExecutor getLifecycleInstance() {
        return getInstance();
    }

    /**
     * getIoExecutor and getBackgroundInstance both return the io pool.
     */
    public static TaskExecutor getIoExecutor() {
        return io();
    }

    public static TaskExecutor getBackgroundInstance() {
        return io();
    }

    public static TaskExecutor getSerialExecutor() {
        return getSerialInstance();
    }

    /** A new executor of its own, running one task at a time. */
    public static TaskExecutor create() {
        return new TaskExecutor();
    }

    /** Prepares a job that runs the task on the given executor once started. */
    public <T> AsyncJob<T> prepare(BackgroundTask<T> task, Executor executor) {
        return new JavaAsyncJob<>(task, executor);
    }

    /**
     * jobExecutor wins when set, so jobs prepared on the main instance run on the main thread.
     */
    public <T> AsyncJob<T> prepare(BackgroundTask<T> task) {
        return prepare(task, jobExecutor != null ? jobExecutor : executor);
    }

    /**
     * execute, submit, create, run and newTask with only a task are aliases of prepare(task), and
     * their two-argument forms are aliases of prepare(task, executor).
     */
    public <T> AsyncJob<T> execute(BackgroundTask<T> task) {
        return prepare(task);
    }

    public <T> AsyncJob<T> submit(BackgroundTask<T> task) {
        return prepare(task);
    }

    /** Prepares a job of the task on the given executor (the callers' own pools). */
    public <T> AsyncJob<T> execute(BackgroundTask<T> task, Executor executor) {
        return prepare(task, executor);
    }

    public <T> AsyncJob<T> submit(BackgroundTask<T> task, Executor executor) {
        return prepare(task, executor);
    }

    public <T> AsyncJob<T> newTask(BackgroundTask<T> task, Executor executor) {
        return prepare(task, executor);
    }

    public <T> AsyncJob<T> create(BackgroundTask<T> task, Executor executor) {
        return prepare(task, executor);
    }

    public <T> AsyncJob<T> run(BackgroundTask<T> task, Executor executor) {
        return prepare(task, executor);
    }

    public <T> AsyncJob<T> create(BackgroundTask<T> task) {
        return prepare(task);
    }

    public <T> AsyncJob<T> run(BackgroundTask<T> task) {
        return prepare(task);
    }

    public <T> AsyncJob<T> newTask(BackgroundTask<T> task) {
        return prepare(task);
    }

    /**
     * Goes straight to the pool and bypasses jobExecutor.
     */
    public void execute(Runnable command) {
        executor.execute(command);
    }

    public void postToMain(Runnable run) {
        if (handler == null) {
            // Locks on the class, not the instance, so all instances share one lock while each
            // still gets its own Handler.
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
            // A null token removes every pending callback and message on this Handler, including
            // postDelayed ones.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void stopAll() {
        shutdown();
        cancelMainCallbacks();
    }

    public void shutdown() {
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts the running task and drops queued ones, and the pool accepts
            // no work afterward.
            executor.shutdownNow();
        }
    }

    public synchronized boolean isActive() {
        return executor != null && !executor.isShutdown();
    }
}
