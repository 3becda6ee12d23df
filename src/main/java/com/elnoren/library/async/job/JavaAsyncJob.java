/*
 * Runs a BackgroundTask on a supplied Executor and hands its result or error back on the main
 * thread. start wraps the task in a FutureTask whose body calls this object's own onComplete or
 * onError. Those post to a shared main-thread Handler and forward to the stored callback only if
 * the job is still not canceled when the posted runnable runs. The lifecycle overload registers an
 * ON_DESTROY observer that cancels the job, and then starts it. cancel sets the shared flag,
 * cancels the future and drops the task and callback references.
 */
package com.elnoren.library.async.job;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class JavaAsyncJob<T> implements AsyncJob<T>, TaskCallback<T> {
    /**
     * A single Handler on the main Looper, shared by every instance, so delivery lands on the UI
     * thread whichever executor thread finished the task.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public BackgroundTask<T> task;
    public TaskCallback<T> callback;
    public Executor executor;
    public FutureTask<T> future;
    /**
     * Written by cancel from any thread and read by the future body and by the posted delivery
     * runnables, hence atomic.
     */
    public AtomicBoolean canceled = new AtomicBoolean();

    public JavaAsyncJob(BackgroundTask<T> task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public void cancel() {
        // The flag is set first, so a delivery runnable already queued on the main Handler sees it
        // when it runs and skips the callback.
        canceled.set(true);
        if (future != null) {
            // Passing true interrupts the worker if the body is already running; a future canceled
            // before the executor reaches it never runs its body.
            future.cancel(true);
        }
        task = null;
        callback = null;
    }

    // Runs the task without delivering its result to a callback.
    @Override
    public void execute() {
        executor.execute(() -> {
            try {
                task.doInBackground();
            } catch (Throwable error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    @Override
    public void onComplete(T result) {
        // Posting defers the cancel check until the runnable runs on the main thread, so a cancel
        // made between the task finishing and delivery still suppresses the callback.
        mainHandler.post(() -> {
            if (!isCanceled() && callback != null) {
                callback.onComplete(result);
            }
        });
    }

    @Override
    public void onError(Throwable error) {
        mainHandler.post(() -> {
            if (!isCanceled() && callback != null) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void start(TaskCallback<T> callback) {
        this.callback = callback;

        future = new FutureTask<>(() -> {
            // A cancel issued before the executor picks up the future stays in force, so the task
            // is skipped if the future still runs.
            if (canceled.get()) {
                return null;
            }
            T result = null;
            try {
                result = task.doInBackground();
                onComplete(result);
            } catch (Throwable error) {
                onError(error);
            }
            return result;
        });

        executor.execute(future);
    }

    @Override
    public void start(LifecycleOwner lifecycleOwner, TaskCallback<T> callback) {
        // With a null owner, or one already destroyed, the job never starts and the callback is
        // never called.
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // The observer is added before start, so a destroy during the run cancels the job; it
        // removes itself after firing once.
        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    JavaAsyncJob.this.cancel();
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
        start(callback);
    }
}
