package app.core.lib.owner;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

/**
 * A lifecycle owner that is always resumed and never destroyed: it owns the fallback selectors
 * made when no screen owns one, so they live until dropped.
 */
public class SelectorOwner implements LifecycleOwner {

    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    public static SelectorOwner create() {
        return new SelectorOwner();
    }

    public SelectorOwner() {
        registry.markState(Lifecycle.State.RESUMED);
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
