/*
 * Runs a BackgroundTask through one Observable, built in the constructor and subscribed on the io
 * scheduler. Each result is wrapped in Result2 before emission because RxJava 2 rejects null
 * onNext values, and the task may return null. start observes on the Android main thread and
 * routes the value or error to onComplete or onError. Those forward to the callback and then clear
 * the disposable, task and callback. cancel sets the flag and clears the same resources, disposing
 * the subscription so no later event reaches the callback.
 */
package com.elnoren.library.async.job;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import app.core.lib.async.AsyncJob;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxjavaAsyncJob<T> implements AsyncJob<T>, TaskCallback<T> {
    public BackgroundTask<T> task;
    public Observable<Result2<T>> observable;
    public TaskCallback<T> callback;
    public Disposable disposable;
    public AtomicBoolean canceled = new AtomicBoolean();

    public RxjavaAsyncJob(BackgroundTask<T> task) {
        this.task = task;
        // The create block runs once per subscription, so each execute or start call runs the task
        // again on an io thread.
        observable = Observable.<Result2<T>>create(emitter -> {
            // A cancel made before subscription begins keeps the task from running on the io
            // thread.
            if (canceled.get()) {
                return;
            }
            try {
                // Reads the field, not the constructor parameter, so it sees whatever value the
                // field holds when the subscription runs.
                T result = this.task.doInBackground();
                // Only onNext is emitted; the subscriber's handler clears the subscription as soon
                // as this first value arrives.
                emitter.onNext(new Result2<>(result));
            } catch (Throwable error) {
                // After dispose, an emitter error would go to RxJava's global error handler, so a
                // late failure is only printed.
                if (!emitter.isDisposed()) {
                    emitter.onError(error);
                } else {
                    error.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void cancel() {
        canceled.set(true);
        clearResources();
    }

    // Subscribes without switching to the main thread for the result.
    @Override
    public void execute() {
        // The value still passes through onComplete, which forwards it only if a callback is set
        // and then clears the subscription.
        disposable = observable
                .subscribe(result -> {
                    onComplete(result.value);
                }, this::onError);
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    @Override
    public void onComplete(T result) {
        if (callback != null) {
            callback.onComplete(result);
        }
        // Clearing after delivery leaves the job with no reference to the task, callback or
        // subscription once it has produced a value.
        clearResources();
    }

    @Override
    public void onError(Throwable error) {
        if (callback != null) {
            callback.onError(error);
        }
        clearResources();
    }

    @Override
    public void start(TaskCallback<T> callback) {
        this.callback = callback;
        // observeOn moves onNext and onError to the main thread, while subscribeOn keeps the task
        // itself on io.
        disposable = observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    onComplete(result.value);
                }, this::onError);
    }

    @Override
    public void start(LifecycleOwner lifecycleOwner, TaskCallback<T> callback) {
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }

        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    RxjavaAsyncJob.this.cancel();
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });

        start(callback);
    }

    private void clearResources() {
        // The isDisposed check makes this a no-op for a subscription that has already ended.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        task = null;
        callback = null;
    }

    /**
     * Carries a possibly null task result through the stream, which would refuse a bare null.
     */
    public static class Result2<T> {
        public T value;

        public Result2(T value) {
            this.value = value;
        }
    }
}
