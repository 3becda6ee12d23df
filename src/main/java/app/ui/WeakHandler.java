package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly: messages for an owner that is gone are dropped.
 * Subclasses receive messages in {@link #handle} (or {@link #onMessage}, which handle calls).
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(owner);
    }

    public T getReference() {
        return reference.get();
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = reference.get();
        if (owner != null) {
            handle(owner, msg);
        }
    }

    public void handle(T owner, Message msg) {
        onMessage(owner, msg);
    }

    public void onMessage(T owner, Message msg) {
    }
}
