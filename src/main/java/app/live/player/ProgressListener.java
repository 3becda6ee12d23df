/*
 * A callback reporting an integer progress value for a given base URL.
 */
package app.live.player;

public interface ProgressListener {
    void onProgressChanged(String baseUrl, int progress);
}
