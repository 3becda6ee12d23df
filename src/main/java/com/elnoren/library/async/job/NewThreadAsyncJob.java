/*
 * Delivers results the same way as the executor-based job, but every start or execute spawns a new
 * Thread. start wraps the task in a FutureTask whose body routes the outcome through onComplete or
 * onError. Those post to a static main-thread Handler and call the stored callback only if the job
 * is not canceled when the runnable runs. The lifecycle overload adds an ON_DESTROY observer that
 * cancels the job before calling start. The task field survives a normal completion, so start can
 * run the same task again.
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

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class NewThreadAsyncJob<T> implements AsyncJob<T>, TaskCallback<T> {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public BackgroundTask<T> task;
    public TaskCallback<T> callback;
    public FutureTask<T> future;
    public AtomicBoolean canceled = new AtomicBoolean();

    public NewThreadAsyncJob(BackgroundTask<T> task) {
        this.task = task;
    }

    @Override
    public void cancel() {
        canceled.set(true);
        if (future != null) {
            // Interrupts the thread created in start if it is running; delivery runnables already
            // posted still see the flag and skip the callback.
            future.cancel(true);
        }
        task = null;
        callback = null;
    }

    // Runs the task without delivering its result to a callback.
    @Override
    public void execute() {
        // No reference to this thread or a future is kept, so cancel does not stop work begun
        // here.
        new Thread(() -> {
            try {
                task.doInBackground();
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }).start();
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    @Override
    public void onComplete(T result) {
        // The check runs on the main thread at delivery time, so it sees a cancel that happened
        // after the task returned.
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
        // Resets the flag on the calling thread before the worker exists, so a later cancel is
        // never cleared; a job whose task was dropped by cancel stays canceled.
        if (task != null) {
            canceled.set(false);
        }

        future = new FutureTask<>(() -> {
            T result = null;
            try {
                // onComplete sits inside the try, so anything it throws is also routed to onError.
                result = task.doInBackground();
                onComplete(result);
            } catch (Throwable error) {
                onError(error);
            }
            return result;
        });

        new Thread(future).start();
    }

    @Override
    public void start(LifecycleOwner lifecycleOwner, TaskCallback<T> callback) {
        // A null owner or an already destroyed owner means nothing is started.
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }

        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    NewThreadAsyncJob.this.cancel();
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });

        start(callback);
    }
}
