/*
 * Declares paired attach and detach calls that each receive a Context; DEFAULT ignores both, so
 * registering it has no effect.
 */
package app.bridge.api;

import android.content.Context;

public interface ContextLifecycleCallback {

    void attach(Context context);

    void detach(Context context);

    ContextLifecycleCallback DEFAULT = new NoOpContextLifecycleCallback();

    class NoOpContextLifecycleCallback implements ContextLifecycleCallback {
        @Override public void attach(Context context) { /* no-op */ }
        @Override public void detach(Context context) { /* no-op */ }
    }
}
