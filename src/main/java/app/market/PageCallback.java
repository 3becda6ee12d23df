package app.market;

/**
 * Lets a market page load its first page again, or stop that load.
 */
public interface PageCallback {
    void onLoad();

    void onRetry();
}
