package app.core.data.loader;

/**
 * A load a page waits for; the page cancels it when it is closed.
 */
public interface PendingLoader {
    void cancel();
}
