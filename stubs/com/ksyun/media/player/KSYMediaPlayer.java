/* Stand-in for the KSYun player SDK (com.ksyun.media.player, native decoder, not served). It decodes nothing: it keeps
   the data source and a play clock and reports prepared, rendering start, position, seek and completion to its listeners
   on the main looper, as the SDK's player does. A stream without a known length (live) has duration 0 and never completes. */
package com.ksyun.media.player;

import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.util.Map;

public class KSYMediaPlayer implements IMediaPlayer {
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;

    public enum KSYReloadMode {
        KSY_RELOAD_MODE_FAST, KSY_RELOAD_MODE_ACCURATE
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(context);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String dataSource;
    private Map<String, String> headers;
    private Surface surface;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long basePosition;
    private long baseUptime;
    private float speed = 1f;
    private float volumeLeft = 1f;
    private float volumeRight = 1f;
    private int mute;
    private int scalingMode;
    private boolean screenOnWhilePlaying;
    private float bufferTimeMax;
    private int prepareTimeout;
    private int readTimeout;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (playing && duration > 0 && getCurrentPosition() >= duration) {
                basePosition = duration;
                playing = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(KSYMediaPlayer.this);
                }
            } else if (playing && duration > 0) {
                // Completion comes from the play clock, not from decoded media: the check re-posts
                // itself for the time left, divided by speed and at least 10 ms. For example,
                // duration=60000 with start at 0 and speed 2 fires after about 30 s.
                handler.postDelayed(this, Math.max(10, (long) ((duration - getCurrentPosition()) / speed)));
            }
        }
    };

    public KSYMediaPlayer(Context context) {
        this.context = context;
    }

    public void setDataSource(String path) throws IOException {
        setDataSource(path, null);
    }

    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        this.dataSource = path;
        this.headers = headers;
        // The SDK learns the length from the media; here it comes only from a "duration" query
        // parameter, so a source without one plays as a live stream that never completes.
        this.duration = durationOf(path);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri != null ? uri.toString() : null);
    }

    public String getDataSource() {
        return dataSource;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The length the source names in a "duration" query parameter (ms), else 0 (unknown, as a live stream).
     */
    static long durationOf(String path) {
        if (path == null) {
            return 0;
        }
        try {
            String d = Uri.parse(path).getQueryParameter("duration");
            return d != null ? Long.parseLong(d) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void prepareAsync() {
        if (dataSource == null || dataSource.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(KSYMediaPlayer.this, MEDIA_ERROR_IO, 0);
                    }
                }
            });
            return;
        }
        final String source = dataSource;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!source.equals(dataSource)) {
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(KSYMediaPlayer.this);
                }
                if (onVideoSizeChangedListener != null) {
                    // The SDK reports the stream's real dimensions; this stub always reports
                    // 1280x720 with a 1:1 sample aspect, whatever the source.
                    onVideoSizeChangedListener.onVideoSizeChanged(KSYMediaPlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(KSYMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                // The SDK reports buffering as it progresses; here it is reported at 100 percent
                // at once, and buffering start or end info is never sent.
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(KSYMediaPlayer.this, 100);
                }
            }
        });
    }

    public void start() {
        if (!playing) {
            baseUptime = SystemClock.uptimeMillis();
            playing = true;
            handler.removeCallbacks(completion);
            handler.post(completion);
        }
    }

    public void pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        stop();
        dataSource = null;
        headers = null;
        basePosition = 0;
        duration = 0;
    }

    /** Keeps the listeners and surface, drops the source (SDK: for switching streams). */
    public void softReset() {
        reset();
    }

    public void release() {
        reset();
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        surface = null;
    }

    public void reload(String path, boolean flushBuffer) {
        reload(path, flushBuffer, KSYReloadMode.KSY_RELOAD_MODE_FAST);
    }

    /** Switches to the path and tells MEDIA_INFO_RELOADED once it "plays". */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        boolean wasPlaying = playing;
        pause();
        dataSource = path;
        duration = durationOf(path);
        basePosition = 0;
        if (wasPlaying) {
            start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(KSYMediaPlayer.this, MEDIA_INFO_RELOADED, 0);
                }
            }
        });
    }

    public void seekTo(long position) {
        seekTo(position, false);
    }

    public void seekTo(long position, boolean accurate) {
        long p = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        basePosition = p;
        baseUptime = SystemClock.uptimeMillis();
        handler.removeCallbacks(completion);
        if (playing) {
            handler.post(completion);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(KSYMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long p = basePosition + (long) ((SystemClock.uptimeMillis() - baseUptime) * speed);
        return duration > 0 ? Math.min(p, duration) : p;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public int getVideoWidth() {
        return prepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? VIDEO_HEIGHT : 0;
    }

    public void setSpeed(float speed) {
        if (playing) {
            basePosition = getCurrentPosition();
            baseUptime = SystemClock.uptimeMillis();
        }
        this.speed = speed > 0 ? speed : 1f;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * The surface is only kept; no frames are ever drawn onto it.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }

    /** No frames are decoded: a blank frame of the video's size. */
    public Bitmap getScreenShot() {
        return prepared ? Bitmap.createBitmap(VIDEO_WIDTH / 4, VIDEO_HEIGHT / 4, Bitmap.Config.ARGB_8888) : null;
    }

    /**
     * Volume, mute, scaling, screen-on, buffer time and timeouts are only stored and change
     * nothing, as no audio is played and no network read is made.
     */
    public void setVolume(float left, float right) {
        this.volumeLeft = left;
        this.volumeRight = right;
    }

    public void setPlayerMute(int mute) {
        this.mute = mute;
    }

    public int getPlayerMute() {
        return mute;
    }

    public void setVideoScalingMode(int mode) {
        this.scalingMode = mode;
    }

    public void setScreenOnWhilePlaying(boolean on) {
        this.screenOnWhilePlaying = on;
    }

    public void setBufferTimeMax(float seconds) {
        this.bufferTimeMax = seconds;
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
        this.prepareTimeout = prepareTimeout;
        this.readTimeout = readTimeout;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }
}
