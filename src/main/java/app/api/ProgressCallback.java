package app.api;

/**
 * Progress of the item that plays in a playlist.
 */
public interface ProgressCallback {

    void onProgress(long playlistId, int activeIndex, boolean formatted, int current, int total);
}
