/*
 * Process-wide holder for one KSYMediaPlayer used for live streams, plus the playback state that
 * the screens and the float view share. initPlayer must run before open or openWithHeaders, which
 * silently do nothing without a player. release frees the player and drops the float view
 * reference, so the next initPlayer builds a fresh one. Player callbacks are logged and fanned out
 * to every registered PlayerListener, and they change no field themselves. State lives in atomics
 * or volatile fields, so writes made through the setters are visible across threads.
 */
package app.live.player;

import android.content.Context;

import app.log.Logger;
import app.network.NetworkManager;
import app.net.http2.HttpHelper;
import com.elnoren.mobile.live.LivePlayerFloatView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LivePlayerManager implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener {

    /**
     * Null until initPlayer and again after release. It is public, so callers can reach it
     * directly as well as through getPlayer.
     */
    public KSYMediaPlayer player;
    public final AtomicBoolean prepared = new AtomicBoolean();
    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicBoolean reloading = new AtomicBoolean();
    /**
     * Starts true, and reset sets it back to true.
     */
    public final AtomicBoolean resumable = new AtomicBoolean(true);
    public final AtomicInteger bufferPercent = new AtomicInteger();
    public final AtomicInteger position = new AtomicInteger();
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    public final AtomicBoolean muted = new AtomicBoolean(false);
    /**
     * This is a copy-on-write set, so a listener may add or remove listeners during a callback
     * loop. Each loop sees the set as it was when iteration began, and adding the same listener
     * twice has no effect.
     */
    public final Set<PlayerListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Held by the singleton until release nulls it; reset leaves it in place.
     */
    public LivePlayerFloatView floatView;

    // paused by the screen (not by the stream); danmaku shown; the live's job completion was reported;
    // the video's size as the player reported it
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AtomicBoolean danmakuEnabled = new AtomicBoolean(true);
    public final AtomicBoolean jobFinished = new AtomicBoolean(false);
    /**
     * Zero until set through the setters. onVideoSizeChanged forwards the size to listeners but
     * does not store it here.
     */
    public volatile int videoWidth;
    public volatile int videoHeight;

    public boolean isPaused() {
        return paused.get();
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    public boolean isDanmakuEnabled() {
        return danmakuEnabled.get();
    }

    public void setDanmakuEnabled(boolean enabled) {
        danmakuEnabled.set(enabled);
    }

    public boolean isJobFinished() {
        return jobFinished.get();
    }

    public void setJobFinished(boolean finished) {
        jobFinished.set(finished);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance runs, and class initialisation
     * makes that happen exactly once across threads.
     */
    public static class SingletonHolder {
        public static final LivePlayerManager INSTANCE = new LivePlayerManager();

        public static LivePlayerManager getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static LivePlayerManager getInstance() {
        return SingletonHolder.getInstance();
    }


    public LivePlayerFloatView getFloatView() {
        return floatView;
    }

    public KSYMediaPlayer getPlayer() {
        return player;
    }

    public boolean isMuted() {
        return muted.get();
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public boolean isResumable() {
        return resumable.get();
    }

    public boolean isReloading() {
        return reloading.get();
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPrepared() {
        return prepared.get();
    }

    public boolean isStarted() {
        return started.get();
    }

    public int getBufferPercent() {
        return bufferPercent.get();
    }

    public int getPosition() {

        return position.get();
    }

    public void setStarted(boolean started) {
        this.started.set(started);
    }

    public void setPrepared(boolean prepared) {
        this.prepared.set(prepared);
    }

    /**
     * Writes the reloading flag; despite the parameter name, prepared is untouched.
     */
    public void setReloading(boolean prepared) {
        this.reloading.set(prepared);
    }

    public void setFloatView(LivePlayerFloatView floatView) {
        this.floatView = floatView;
    }

    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent.set(bufferPercent);
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    public void setMuted(boolean muted) {
        this.muted.set(muted);
    }

    public void setResumable(boolean resumable) {
        this.resumable.set(resumable);
    }

    public void setPosition(int position) {
        this.position.set(position);
    }

    public void initPlayer(Context context) {
        // Repeat calls keep the existing player and its data source. Only a release lets this
        // build a new one.
        if (player == null) {
            // Using the application context keeps the long-lived singleton from holding on to an
            // Activity.
            context = context.getApplicationContext();
            player = new KSYMediaPlayer.Builder(context).build();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            // These options are set once at creation, so a player reused across screens keeps
            // them.
            player.setScreenOnWhilePlaying(true);
            player.setBufferTimeMax(3.0f);
            player.setTimeout(30, 50);
        }

    }

    /**
     * Every open sends the app's User-Agent and the system language as request headers.
     */
    public void open(String videoPath) {
        Map<String, String> headers = new HashMap<>(2);
        headers.put("User-Agent", HttpHelper.userAgent);
        headers.put("Accept-Language", NetworkManager.getSystemLanguage());
        openWithHeaders(videoPath, headers);
    }

    public void openWithHeaders(String videoPath, Map<String, String> headers) {
        try {
            // With no player the call does nothing and reports nothing. Any exception from
            // setDataSource is printed and swallowed, so callers cannot tell whether the source
            // was set.
            if (player != null) {
                // A null map selects the overload without headers.
                if (headers == null) {
                    player.setDataSource(videoPath);
                } else {
                    player.setDataSource(videoPath, headers);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Flags are cleared before the player is freed. Listeners stay registered, so callbacks from
     * the next player reach them too.
     */
    public void release() {
        reset();
        if (player != null) {
            player.release();
            player = null;
        }
        if (floatView != null) {
            floatView = null;
        }
    }

    /**
     * Restores flags to their start values without touching the player. bufferPercent, position,
     * danmakuEnabled and jobFinished keep their values.
     */
    public void reset() {
        prepared.set(false);
        started.set(false);
        reloading.set(false);
        resumable.set(true);
        enabled.set(true);
        muted.set(false);
        paused.set(false);
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Logger.debug("live_tag", "onPrepared()");
        // Only notifies listeners; prepared keeps its value until someone calls setPrepared.
        for (PlayerListener listener : listeners) {
            listener.onPrepared();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
        Logger.debug("live_tag", "onVideoSizeChanged()");
        for (PlayerListener listener : listeners) {
            listener.onVideoSizeChanged(iMediaPlayer, width, height, sar_num, sar_den);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger.info("live_tag", "onCompletion()");
        for (PlayerListener listener : listeners) {
            listener.onCompletion();
        }
    }

    /**
     * Left empty, so bufferPercent changes only through setBufferPercent.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
    }


    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int error, int extra) {
        // The error code only chooses the log text; listeners receive every error the same way.
        switch (error) {
            case -1004:
                Logger.error("live_tag", "网络连接超时" + error + ",extra:" + extra);
                break;
            case 1:
                Logger.error("live_tag", "OnErrorListener, Error Unknown:" + error + ",extra:" + extra);
                break;
            default:
                Logger.error("live_tag", "OnErrorListener, Error:" + error + ",extra:" + extra);
        }
        for (PlayerListener listener : listeners) {
            listener.onError(error, extra);
        }
        // Returns false for every error code.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            // player suggests reloading the stream
            case 40020: {
                Logger.debug("live_tag", "reload video");
                // A reload of the current data source is requested before listeners hear
                // onReloadStart.
                if (player != null) {
                    player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                }
                for (PlayerListener listener : listeners) {
                    listener.onReloadStart();
                }
                break;
            }
            // stream reloaded
            case 50001: {
                Logger.debug("live_tag", "Succeed to reload video.");
                for (PlayerListener listener : listeners) {
                    listener.onReloadSuccess();
                }
                // This returns early, but the result is false, the same as the common return
                // below.
                return false;

            }
            // 701 and 702 are passed to listeners as buffering start and end, as the log lines
            // name them, with no flag change.
            case 701: {
                Logger.debug("live_tag", "Buffering Start.");
                for (PlayerListener listener : listeners) {
                    listener.onBufferingStart();
                }
                break;
            }
            case 702: {
                Logger.debug("live_tag", "Buffering End.");
                for (PlayerListener listener : listeners) {
                    listener.onBufferingEnd();
                }
                break;
            }
            // video rendering started
            case 3: {
                // Recognised but ignored; any unlisted code also ends with false.
                break;
            }
            // audio rendering started
            case 10002: {
                break;
            }
        }
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        // Only logged; listeners are not told that a seek finished.
        Logger.error("live_tag", "onSeekComplete()");
    }
}
