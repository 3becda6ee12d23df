/*
 * Plays one video through android.media.MediaPlayer behind the VideoManager calls a player view
 * makes, and turns the player's callbacks into listener events on the main thread. prepare builds
 * a fresh player, picks its source and starts asynchronous preparation; onPrepared then sets the
 * prepared flag that every control and query checks first. A manager made by createTempManager
 * reports only preparation, seeking and errors to its tempListener and holds back the other events
 * until changeManager clears tempListener and makes it the shared instance.
 */
package app.core.video.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.util.Map;

import app.core.video.player.listener.VideoPlayerListener;

/**
 * The engine over android.media.MediaPlayer. One manager plays for the views (instance()); a
 * temporary one (createTempManager) opens another address in the background, reports to its own
 * VideoPlayerListener and replaces the current one through changeManager once it is ready.
 */
public class IjkVideoManager extends VideoManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * The shared manager returned by instance() and replaced by changeManager; both methods are
     * synchronized on the class, so a swap and a lazy creation cannot interleave.
     */
    private static IjkVideoManager current;

    /**
     * Every listener call is posted here; each posted task reads tempListener when it runs, so an
     * event posted just before changeManager reaches the view's listener.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public VideoPlayerListener tempListener;
    public Context context;
    public MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next prepare or release; MediaPlayer throws in several
     * states before that, so the controls do nothing and the queries return 0 while it is false.
     */
    public boolean prepared;
    public int bufferedPercent;
    /**
     * Kept so that a speed asked for before preparation can be applied in onPrepared.
     */
    public float speed = 1f;

    public static synchronized IjkVideoManager instance() {
        if (current == null) {
            current = new IjkVideoManager();
        }
        return current;
    }

    public static synchronized void changeManager(IjkVideoManager manager) {
        manager.tempListener = null;
        current = manager;
    }

    public static IjkVideoManager createTempManager(VideoPlayerListener listener) {
        IjkVideoManager manager = new IjkVideoManager();
        manager.tempListener = listener;
        return manager;
    }

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void prepare(String url, Map<String, String> headers, boolean looping, float speed, boolean cache, File cachePath, String overrideExtension) {
        // Releases any earlier player first, so a manager holds at most one MediaPlayer at a time.
        releasePlayer();
        prepared = false;
        bufferedPercent = 0;
        this.speed = speed;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            // Source order: the cache file when caching is on and it exists as a file, then a url
            // starting with "/" as a local path, otherwise the url as a Uri sent with the request
            // headers.
            File local = cache && cachePath != null && cachePath.isFile() ? cachePath : null;
            if (local != null) {
                mediaPlayer.setDataSource(local.getAbsolutePath());
            } else if (url != null && url.startsWith("/")) {
                mediaPlayer.setDataSource(url);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(url), headers);
            }
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure while setting the source is reported like a player error,
            // MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as extra, through the same main-thread
            // listener path.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null && prepared) {
            // MediaPlayer.seekTo takes int milliseconds, so the position is narrowed here.
            mediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public void release() {
        releasePlayer();
        tempListener = null;
        // Back to -1, the initial play state declared in VideoManager.
        playState = -1;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void setDisplay(Surface surface) {
        if (mediaPlayer != null) {
            // An invalid surface is passed as null, which detaches the video output.
            mediaPlayer.setSurface(surface != null && surface.isValid() ? surface : null);
        }
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null && prepared && Build.VERSION.SDK_INT >= 23) {
            boolean playing = mediaPlayer.isPlaying();
            // Setting a non-zero speed on MediaPlayer also starts playback, so a player that was
            // paused is paused again right after.
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!playing) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepared must be true before setSpeed runs, or setSpeed would skip the player; at speed
        // 1 nothing is changed.
        prepared = true;
        if (speed != 1f) {
            setSpeed(speed);
        }
        // The temp listener wins while it is set, so a background manager never hands its
        // preparation to the view's listener.
        mainHandler.post(() -> {
            if (tempListener != null) {
                tempListener.onPrepared();
            } else if (listener != null) {
                listener.onPrepared();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mainHandler.post(() -> {
            // Completion, buffering, info and size events are dropped while a temp listener is
            // set; the view's listener gets them once the manager is current.
            if (tempListener == null && listener != null) {
                listener.onAutoCompletion();
            }
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Stored before posting, so getBufferedPercentage stays current even while events are held
        // back.
        bufferedPercent = percent;
        mainHandler.post(() -> {
            if (tempListener == null && listener != null) {
                listener.onBufferingUpdate(percent);
            }
        });
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mainHandler.post(() -> {
            if (tempListener != null) {
                tempListener.onSeekComplete();
            } else if (listener != null) {
                listener.onSeekComplete();
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mainHandler.post(() -> {
            if (tempListener != null) {
                tempListener.onError(what, extra);
            } else if (listener != null) {
                listener.onError(what, extra);
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        mainHandler.post(() -> {
            if (tempListener == null && listener != null) {
                listener.onInfo(what, extra);
            }
        });
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mainHandler.post(() -> {
            if (tempListener == null && listener != null) {
                listener.onVideoSizeChanged();
            }
        });
    }
}
