/*
 * Receives player events passed on by LivePlayerManager and ReplayPlayerManager; onError gets the
 * raw error and extra integers.
 */
package app.live.player;

import com.ksyun.media.player.IMediaPlayer;

public interface PlayerListener {
    void onPrepared();

    void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen);

    void onReloadSuccess();

    void onReloadStart();

    void onBufferingStart();

    void onBufferingEnd();

    void onCompletion();

    void onError(int errCode, int errMsg);
}
