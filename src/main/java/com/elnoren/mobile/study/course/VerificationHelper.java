/*
 * Keeps a process-wide set of verification callbacks, reached through a lazily created singleton.
 * Callers add a callback with register, which ties it to a LifecycleOwner so that ON_DESTROY
 * removes it, or drop it with unregister. notifyListeners then delivers one verification event to
 * each callback in the set, and clear empties the set at once.
 */
package com.elnoren.mobile.study.course;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.MainThread;

import app.verify.VerifyCallback;

import java.util.concurrent.CopyOnWriteArraySet;

public class VerificationHelper {
    public static volatile VerificationHelper instance;
    public CopyOnWriteArraySet<VerifyCallback> listeners = new CopyOnWriteArraySet<>();

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static VerificationHelper getInstance() {
        if (instance == null) {
            synchronized (VerificationHelper.class) {
                if (instance == null) {
                    instance = new VerificationHelper();
                }
            }
        }

        return instance;
    }

    public void clear() {
        listeners.clear();
    }

    public void register(LifecycleOwner owner, VerifyCallback callback) {
        // A null owner, or one already destroyed, registers nothing, since no later ON_DESTROY
        // would remove the callback again; adding a callback that is already present leaves the
        // set unchanged.
        if (owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            listeners.add(callback);
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        listeners.remove(callback);
                    }
                }
            });
        }
    }

    public void unregister(VerifyCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Each callback is removed from the set and then invoked once, so listeners must register
     * again to hear the next verification. CopyOnWriteArraySet lets a callback unregister while
     * the loop runs without breaking the iteration.
     */
    @MainThread
    public void notifyListeners() {
        for (VerifyCallback callback : listeners) {
            listeners.remove(callback);
            callback.onVerified();
        }
    }
}
