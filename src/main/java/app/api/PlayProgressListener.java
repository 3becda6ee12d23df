package app.api;

/**
 * Where a played item starts and how far it got. The player asks getPosition and tells
 * savePosition; an implementation overrides whichever of the names below it uses (each passes on
 * to the next).
 */
public interface PlayProgressListener {

    default int getPosition(long playlistId, int index) {
        return getStartPosition(playlistId, index);
    }

    default int getStartPosition(long playlistId, int index) {
        return getSavedPosition(playlistId, index);
    }

    default int getSavedPosition(long playlistId, int index) {
        return 0;
    }

    default void savePosition(long playlistId, int index, int position) {
        onProgress(playlistId, index, position);
    }

    default void onProgress(long playlistId, int index, int position) {
        onPositionChanged(playlistId, index, position);
    }

    default void onPositionChanged(long playlistId, int index, int position) {
    }

    /** Forgets the saved position of a playlist (it was played to the end). */
    default void clearPosition(long playlistId) {
        onCompletion(playlistId);
    }

    default void onCompletion(long playlistId) {
        onPlayCompleted(playlistId);
    }

    default void onPlayCompleted(long playlistId) {
        onPlayComplete(playlistId);
    }

    default void onPlayComplete(long playlistId) {
    }
}
