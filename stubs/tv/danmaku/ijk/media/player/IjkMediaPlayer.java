/* Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk, native player, not served): plays through the platform's
   android.media.MediaPlayer and reports its events to the ijk-style listeners. */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * Forwards each call and each event to one platform MediaPlayer rather than to ijkplayer's native
 * engine, wrapping every platform callback so listeners receive this object.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();

    /**
     * Headers reach the player only for http and https paths, while ijkplayer passes them to its
     * engine as an option for any path.
     */
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            player.setDataSource(null, Uri.parse(path), headers);
        } else {
            player.setDataSource(path);
        }
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : (MediaPlayer.OnPreparedListener) mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : (MediaPlayer.OnCompletionListener) mp -> listener.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null
                : (MediaPlayer.OnBufferingUpdateListener) (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : (MediaPlayer.OnSeekCompleteListener) mp -> listener.onSeekComplete(this));
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // Sample aspect ratio is always reported as 1:1 here, where ijkplayer passes the ratio its
        // decoder reads.
        player.setOnVideoSizeChangedListener(listener == null ? null
                : (MediaPlayer.OnVideoSizeChangedListener) (mp, w, h) -> listener.onVideoSizeChanged(this, w, h, 1, 1));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null
                : (MediaPlayer.OnErrorListener) (mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null
                : (MediaPlayer.OnInfoListener) (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    public void seekTo(long msec) {
        // Positions past Integer.MAX_VALUE milliseconds wrap in this cast, whereas ijkplayer seeks
        // with the full long.
        player.seekTo((int) msec);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /** The platform player reports square pixels. */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }
}
