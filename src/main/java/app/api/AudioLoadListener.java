package app.api;

/**
 * Fetches the playable data of an audio item that has no URL yet; the callback hears the result.
 */
public interface AudioLoadListener {

    void loadAudio(long playlistId, int index, AudioLoadCallback callback);
}
