package app.core.video.manager;

import android.content.Context;
import android.view.Surface;

import java.io.File;
import java.util.Map;

import lib.media.player.engine.manager.MediaPlayerListener;

/**
 * The playing engine a video player view drives. It keeps the view that receives its events
 * (listener), the view to hand them back to after fullscreen (lastListener), the play state the
 * views share, and the state saved when a view handed over to another.
 */
public abstract class VideoManager {

    public MediaPlayerListener listener;
    public MediaPlayerListener lastListener;
    public int playState = -1;
    public int lastState = -1;

    public MediaPlayerListener listener() {
        return listener;
    }

    public MediaPlayerListener lastListener() {
        return lastListener;
    }

    public MediaPlayerListener getLastListener() {
        return lastListener;
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setLastListener(MediaPlayerListener lastListener) {
        this.lastListener = lastListener;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getLastState() {
        return lastState;
    }

    public void setLastState(int lastState) {
        this.lastState = lastState;
    }

    public abstract void init(Context context);

    public abstract void prepare(String url, Map<String, String> headers, boolean looping, float speed, boolean cache, File cachePath, String overrideExtension);

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(long position);

    public abstract void release();

    public abstract void setDisplay(Surface surface);

    public abstract void setSpeed(float speed);

    public abstract boolean isPlaying();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract int getBufferedPercentage();
}
