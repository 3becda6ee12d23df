package app.core.video.player.listener;

/** A {@link VideoPlayerListener} that ignores every event; override what is needed. */
public class SimpleVideoPlayerListener implements VideoPlayerListener {
    @Override
    public void onPrepared() {
    }

    @Override
    public void onError(int what, int extra) {
    }

    @Override
    public void onSeekComplete() {
    }
}
