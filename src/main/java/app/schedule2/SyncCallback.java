package app.schedule2;

/**
 * Told the server id of a label once the server has taken it.
 */
public interface SyncCallback {

    void onProgress(int id);
}
