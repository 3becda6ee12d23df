package lib.media.player.engine.manager;

/**
 * Events of the playing engine (app.core.video.manager.VideoManager) handed to the player view
 * that currently shows it.
 */
public interface MediaPlayerListener {

    void onPrepared();

    void onAutoCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();
}
