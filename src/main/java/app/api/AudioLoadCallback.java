package app.api;

import com.elnoren.mobile.audioplayer.AudioExtField;

/**
 * The result of loading an audio item. Loaders report with onLoadStart/onLoadSuccess/onLoadError
 * (or onLoadFailed); these reach onLoading/onCompleted/onError, which the player implements.
 */
public interface AudioLoadCallback {

    void onLoading(long playlistId, int index);

    void onCompleted(long playlistId, int index, AudioExtField audioExtField);

    void onError(long playlistId, int index, Exception error, String msg);

    default void onLoadStart(long playlistId, int index) {
        onLoading(playlistId, index);
    }

    default void onLoadSuccess(long playlistId, int index, AudioExtField audioExtField) {
        onCompleted(playlistId, index, audioExtField);
    }

    default void onLoadError(long playlistId, int index, Exception error, String msg) {
        onError(playlistId, index, error, msg);
    }

    default void onLoadFailed(long playlistId, int index, Exception error, String msg) {
        onError(playlistId, index, error, msg);
    }
}
