package app.core.lib.async;

import android.arch.lifecycle.LifecycleOwner;

import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;

/**
 * Handle of a BackgroundTask prepared by TaskExecutor: it runs when started, delivers its result to
 * the callback on the main thread, and can be cancelled (a cancelled job delivers nothing). Bound
 * to a LifecycleOwner, it is cancelled when the owner is destroyed.
 * The other names callers give to starting with a callback (setCallback, observe, subscribe, ...)
 * all start the job.
 */
public interface AsyncJob<T> {

    /** Makes the job that runs a task (on a pool, a new thread, RxJava ...). */
    interface JobFactory {
        <T> AsyncJob<T> create(BackgroundTask<T> task);
    }

    void cancel();

    /** Runs the task without delivering its result. */
    void execute();

    boolean isCanceled();

    void start(TaskCallback<T> callback);

    void start(LifecycleOwner lifecycleOwner, TaskCallback<T> callback);

    default AsyncJob<T> execute(TaskCallback<T> callback) {
        start(callback);
        return this;
    }

    default AsyncJob<T> execute(LifecycleOwner lifecycleOwner, TaskCallback<T> callback) {
        start(lifecycleOwner, callback);
        return this;
    }

    default AsyncJob<T> setCallback(TaskCallback<T> callback) {
        return execute(callback);
    }

    default AsyncJob<T> setListener(TaskCallback<T> callback) {
        return execute(callback);
    }

    default AsyncJob<T> addCallback(TaskCallback<T> callback) {
        return execute(callback);
    }

    default AsyncJob<T> addCallback(LifecycleOwner lifecycleOwner, TaskCallback<T> callback) {
        return execute(lifecycleOwner, callback);
    }

    default AsyncJob<T> bind(LifecycleOwner lifecycleOwner, TaskCallback<T> callback) {
        return execute(lifecycleOwner, callback);
    }

    default AsyncJob<T> callback(TaskCallback<T> callback) {
        return execute(callback);
    }

    default AsyncJob<T> then(TaskCallback<T> callback) {
        return execute(callback);
    }

    default AsyncJob<T> enqueue(TaskCallback<T> callback) {
        return execute(callback);
    }

    default AsyncJob<T> observe(TaskCallback<T> callback) {
        return execute(callback);
    }

    default AsyncJob<T> observe(LifecycleOwner lifecycleOwner, TaskCallback<T> callback) {
        return execute(lifecycleOwner, callback);
    }

    default AsyncJob<T> subscribe(TaskCallback<T> callback) {
        return execute(callback);
    }

    default AsyncJob<T> subscribe(LifecycleOwner lifecycleOwner, TaskCallback<T> callback) {
        return execute(lifecycleOwner, callback);
    }
}
