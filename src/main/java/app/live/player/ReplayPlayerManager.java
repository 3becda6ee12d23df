/*
 * Process-wide holder for the single KSYMediaPlayer used for replays, with the flags that the
 * replay screen and float window share. The call order matches the live manager: initPlayer, then
 * open or openWithHeaders, then release. Callbacks are logged and fanned out to PlayerListeners.
 * Unlike the live manager, it records player errors in playbackError, which onError sets and only
 * open clears, and it requests no reloads itself. release is the only bulk reset and also frees
 * the player; it leaves playbackError, bufferPercent, position, sourceId and the listeners as they
 * were.
 */
package app.live.player;

import android.content.Context;

import app.log.Logger;
import app.network.NetworkManager;
import app.net.http2.HttpHelper;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ReplayPlayerManager implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener {

    /**
     * Null until initPlayer and again after release. isActive, canSeek and hasPlayer all test it.
     */
    public KSYMediaPlayer player;
    public final AtomicBoolean prepared = new AtomicBoolean();
    public final AtomicBoolean reloading = new AtomicBoolean();

    public final AtomicBoolean muted = new AtomicBoolean();
    public final AtomicBoolean resumable = new AtomicBoolean(true);
    /**
     * Changed only through setPlaying and cleared by release; no callback updates it.
     */
    public final AtomicBoolean playing = new AtomicBoolean();

    public final AtomicInteger bufferPercent = new AtomicInteger();
    public final AtomicInteger position = new AtomicInteger();
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Starts false, and release sets it back to false.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean looping = new AtomicBoolean(false);
    // the replay's job completion was reported; the first heartbeat is still due; the player reported an error
    public final AtomicBoolean jobReported = new AtomicBoolean(false);
    /**
     * Starts true, and release sets it back to true, so each new replay begins with its first
     * heartbeat still due.
     */
    public final AtomicBoolean firstHeartbeat = new AtomicBoolean(true);
    /**
     * Set by onError and cleared only by open, so it survives release until the next source is
     * opened.
     */
    public final AtomicBoolean playbackError = new AtomicBoolean(false);

    public boolean isJobReported() {
        return jobReported.get();
    }

    public void setJobReported(boolean reported) {
        jobReported.set(reported);
    }

    public boolean isFirstHeartbeat() {
        return firstHeartbeat.get();
    }

    public void setFirstHeartbeat(boolean first) {
        firstHeartbeat.set(first);
    }

    public boolean hasPlaybackError() {
        return playbackError.get();
    }

    // the replay's source was prepared once (the screen or the float window took it over); the user holds
    // it paused; the screen is leaving for good, so the player may be freed
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    public final AtomicBoolean held = new AtomicBoolean(false);
    public final AtomicBoolean exiting = new AtomicBoolean(false);
    public final AtomicBoolean danmakuEnabled = new AtomicBoolean(true);
    public final AtomicBoolean jobFinished = new AtomicBoolean(false);
    public volatile int videoWidth;
    public volatile int videoHeight;
    /**
     * Kept as text and not applied to the player in this class; release resets it to "1.0".
     */
    public volatile String speed = "1.0";

    /**
     * True only when a player exists and a source was marked loaded. release clears both, so this
     * turns false at once.
     */
    public boolean isActive() {
        return player != null && loaded.get();
    }

    public void setLoaded(boolean loaded) {
        this.loaded.set(loaded);
    }

    public boolean isHeld() {
        return held.get();
    }

    /**
     * Writes the held flag that isHeld reads; there is no separate completed flag.
     */
    public void setCompleted(boolean completed) {
        held.set(completed);
    }

    /**
     * Returns the same value as isPrepared; canSeek adds the player check.
     */
    public boolean isReady() {
        return prepared.get();
    }

    public boolean canSeek() {
        return player != null && prepared.get();
    }

    /**
     * Returns the exiting flag set by setExiting; release clears it along with the other flags.
     */
    public boolean isReleasable() {
        return exiting.get();
    }

    public void setExiting(boolean exiting) {
        this.exiting.set(exiting);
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

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    //视频回放id
    public final StringBuffer sourceId = new StringBuffer("1");

    public final Set<PlayerListener> listeners = new CopyOnWriteArraySet<>();

    public static class SingletonHolder {
        public static final ReplayPlayerManager INSTANCE = new ReplayPlayerManager();

        public static ReplayPlayerManager getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static ReplayPlayerManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public boolean isReloading() {
        return reloading.get();
    }

    public boolean isMuted() {
        return muted.get();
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

    public boolean isStarted() {
        return started.get();
    }

    public void setReloading(boolean reloading) {
        this.reloading.set(reloading);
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

    public void setPlaying(boolean playing) {
        this.playing.set(playing);
    }

    public void setResumable(boolean resumable) {
        this.resumable.set(resumable);
    }

    public void setPosition(int position) {
        this.position.set(position);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public boolean isResumable() {
        return resumable.get();
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public boolean isLooping() {
        return looping.get();
    }

    public void setLooping(boolean looping) {
        this.looping.set(looping);
    }

    public KSYMediaPlayer getPlayer() {
        return player;
    }

    /**
     * The final buffer is emptied and refilled in place, so the field always refers to the same
     * object, and getSourceId hands out a String. release does not reset it, so the last id stays;
     * it starts as "1".
     */
    public void setSourceId(String sourceId) {
        this.sourceId.setLength(0);
        this.sourceId.append(sourceId);
    }

    public String getSourceId() {
        return sourceId.toString();
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPrepared() {
        return prepared.get();
    }

    public void setPrepared(boolean prepared) {
        this.prepared.set(prepared);
    }

    public void initPlayer(Context context) {
        // Repeat calls reuse the existing player and keep its data source.
        if (player == null) {
            context = context.getApplicationContext();
            player = new KSYMediaPlayer.Builder(context).build();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            player.setScreenOnWhilePlaying(true);
            player.setBufferTimeMax(3.0f);
            // These are the same creation options as the live manager's, applied once per player.
            player.setTimeout(30, 50);

        }
    }

    public void open(String videoPath) {
        Map<String, String> headers = new HashMap<>(2);
        headers.put("User-Agent", HttpHelper.userAgent);
        headers.put("Accept-Language", NetworkManager.getSystemLanguage());
        // Cleared before the source is set so that an error from an earlier replay does not mark
        // this one. Calling openWithHeaders directly skips this step.
        playbackError.set(false);
        openWithHeaders(videoPath, headers);
    }

    public void openWithHeaders(String videoPath, Map<String, String> headers) {
        try {
            // With no player nothing happens. Exceptions are printed and swallowed, so a failed
            // setDataSource leaves no mark in playbackError either.
            if (player != null) {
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
     * Clears every flag except playbackError and resets the sizes and speed before freeing the
     * player. bufferPercent, position, sourceId and the listeners are kept.
     */
    public void release() {
        prepared.set(false);
        reloading.set(false);
        muted.set(false);
        playing.set(false);
        resumable.set(true);
        enabled.set(true);
        started.set(false);
        looping.set(false);
        loaded.set(false);
        held.set(false);
        exiting.set(false);
        jobReported.set(false);
        firstHeartbeat.set(true);
        jobFinished.set(false);
        danmakuEnabled.set(true);
        videoWidth = 0;
        videoHeight = 0;
        speed = "1.0";
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Logger.debug("live_tag", "onPrepared()");
        // prepared is not set here; it changes only through setPrepared.
        for (PlayerListener listener : listeners) {
            listener.onPrepared();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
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
     * Empty, so bufferPercent changes only through setBufferPercent.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {

    }


    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int error, int extra) {
        // Set before logging and before listeners run, so a listener already sees hasPlaybackError
        // as true.
        playbackError.set(true);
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
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            // player suggests reloading the stream
            case 40020: {
                // Only listeners are told; unlike the live manager, this class requests no
                // player.reload.
                Logger.debug("live_tag", "reload video");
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
                // The early return gives the same false result as the end of the method.
                return false;

            }
            // Buffering start and end pass straight to listeners with no flag change.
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
                // The rendering-start codes and any unlisted code change nothing and return false.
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
        // Only logged, at error level; listeners hear nothing of a finished seek.
        Logger.error("live_tag", "onSeekComplete()");

    }

}
