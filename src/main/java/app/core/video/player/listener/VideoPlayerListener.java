package app.core.video.player.listener;

/** Events of a media player engine. */
public interface VideoPlayerListener {
    void onPrepared();

    void onError(int what, int extra);

    void onSeekComplete();
}
