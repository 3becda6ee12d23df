package lib.app.main.course.loader;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

/**
 * The life of a page's content loading, as a Lifecycle others can observe: resume() when the
 * page is shown (RESUMED), pause() when it is hidden (STARTED), destroy() when its view goes.
 * Work waiting for the content observes ON_RESUME.
 */
public class LoaderHelper2 implements LifecycleOwner {

    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    public LoaderHelper2() {
        registry.markState(Lifecycle.State.CREATED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    public void resume() {
        if (registry.getCurrentState() != Lifecycle.State.DESTROYED) {
            registry.markState(Lifecycle.State.RESUMED);
        }
    }

    public void pause() {
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.markState(Lifecycle.State.STARTED);
        }
    }

    public void destroy() {
        registry.markState(Lifecycle.State.DESTROYED);
    }

    /** The content is live: the page is shown now. */
    public boolean isLoaded() {
        return registry.getCurrentState() == Lifecycle.State.RESUMED;
    }

    /** The page has been shown since it was created (it may be paused now). */
    public boolean isStarted() {
        return registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
