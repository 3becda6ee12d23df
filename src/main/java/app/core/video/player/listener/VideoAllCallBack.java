package app.core.video.player.listener;

import android.view.MotionEvent;

/**
 * Playback and control events of a video player; every method does nothing, a caller overrides
 * the ones it needs.
 */
public class VideoAllCallBack {

    public void onPrepared(String url, Object... objects) {
    }

    public void onPlayStarted(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }

    public void onClarityClick(String url, Object... objects) {
    }

    public void onSpeedClick(String url, Object... objects) {
    }

    public void onLongPress(MotionEvent event) {
    }

    /** The seek bar was let go at position (ms); needSeek: the drag moved it. */
    public void onClickSeekbar(String url, int position, boolean needSeek) {
    }

    public void onClickSeekbarFullscreen(String url, int position, boolean needSeek) {
    }
}
