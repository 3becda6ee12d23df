package app.mobile.module.content;

/**
 * Lets a list ask for its next page, or stop the page it waits for.
 */
public interface LoadCallback {
    void loadNext();

    void cancelLoad();
}
