/*
 * Keeps one KSYMediaPlayer for the whole process and ties it to a live stream named by liveId.
 * initialize must run before play: it builds the player only when none exists and registers a
 * classroom topic listener. play prepares the stream asynchronously, and onPrepared starts it. Any
 * player error posts a toast after 3 s and a reload after 5 s on two static handlers. A classroom
 * end command for the same liveId, or a direct release, unregisters the listener, frees the player
 * and cancels pending tasks, so the next initialize builds a fresh player.
 */
package app.live.player2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import classroom.session.ClassroomSyncManager;
import app.log.Logger;
import app.widget.ToastUtils2;
import app.util2.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayer implements
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnSeekCompleteListener {

    private KSYMediaPlayer mediaPlayer;
    private Context appContext;
    private String liveId;

    private final static Handler reloadHandler = new Handler();
    private final static Handler toastHandler = new Handler();

    /**
     * Acts only when cmd matches, the message's liveId matches this player's, and controlCode is
     * 2; it then stops and releases the player. A message without a "controlConfig" object makes
     * getJSONObject throw, and the message is only printed and ignored.
     */
    private ClassroomSyncManager.TopicListener classroomListener = new ClassroomSyncManager.TopicListener() {
        @Override
        public void onTopicMessage(String msg) {
            if (CommonUtils2.isNotBlank(msg)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String cmd = jsonObject.optString("cmd");
                    int liveId = jsonObject.optInt("liveId");
                    int controlCode = jsonObject.getJSONObject("controlConfig").optInt("controlCode");
                    // The numeric liveId is compared as text: a message with 123 matches a stored
                    // "123" but not a stored "0123", because String.valueOf gives "123".
                    if ("endSyncClassroon".equals(cmd) && LivePlayer.this.liveId != null && LivePlayer.this.liveId.equals(String.valueOf(liveId))) {
                        if (controlCode == 2) {
                            stop();
                            release();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation guarantees it is built once.
     */
    private static class Holder {
        private final static LivePlayer INSTANCE = new LivePlayer();

        static LivePlayer getInstance() {
            return INSTANCE;
        }
    }

    public static LivePlayer getInstance() {
        return Holder.getInstance();
    }

    private LivePlayer() {
    }

    /**
     * Context and liveId are overwritten on every call, even when a player already exists.
     * Listener settings, buffer limit and timeouts are applied only when the player is built after
     * being null. The classroom listener is added on every call.
     */
    public void initialize(Context context, String liveId) {
        appContext = context.getApplicationContext();
        this.liveId = liveId;
        if (mediaPlayer == null) {
            mediaPlayer = new KSYMediaPlayer.Builder(context.getApplicationContext()).build();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setBufferTimeMax(3.0f);
            mediaPlayer.setTimeout(20, 30);
        }
        ClassroomSyncManager.getInstance().addListener(classroomListener);
    }

    /**
     * reset comes before setDataSource so that a player already used for another url can accept a
     * new source. Playback starts later in onPrepared. An empty url, or a released player, does
     * nothing, and exceptions are printed and swallowed.
     */
    public void play(String url) {
        if (TextUtils.isEmpty(url)) return;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void stop() {
        if (mediaPlayer != null) mediaPlayer.stop();
    }

    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    /**
     * After this, mediaPlayer is null, so start, stop, pause, setMuted and the reload task are
     * no-ops until initialize builds a new player. Both handlers are static, so
     * removeCallbacksAndMessages(null) drops every pending reload and toast. liveId is kept.
     */
    public void release() {
        if (classroomListener != null) {
            ClassroomSyncManager.getInstance().removeListener(classroomListener);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        reloadHandler.removeCallbacksAndMessages(null);
        toastHandler.removeCallbacksAndMessages(null);
        appContext = null;
    }

    public String getLiveId() {
        return liveId;
    }

    /**
     * Null-safe equality: both null gives true, and a null stored id with a non-null target gives
     * false.
     */
    public boolean isSameLive(String targetLiveId) {
        if (liveId == null && targetLiveId == null) return true;
        if (liveId != null) return liveId.equals(targetLiveId);
        return false;
    }

    public void setMuted(boolean muted) {
        if (mediaPlayer != null) {
            // Full volume is 1 and mute is 0, applied to both channels.
            mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
        }
    }

    /**
     * ------------------------------for IMediaPlayer------------------------------
     */

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        Logger.debug("live_tag", "onVideoSizeChanged()");
        // Applies the same scaling mode as onPrepared whenever the stream's frame size changes.
        if (mediaPlayer != null) mediaPlayer.setVideoScalingMode(2);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Logger.debug("live_tag", "onPrepared()");
        if (mediaPlayer != null) {
            mediaPlayer.setVideoScalingMode(2);
            mediaPlayer.start();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        Logger.error("live_tag", "onSeekComplete()");
    }

    /**
     * Only 40020 triggers an action: it reloads the current data source in accurate mode. The
     * other listed codes are only logged, and false is returned in every case.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case 701:
                Logger.debug("live_tag", "Buffering Start.");
                break;
            case 702:
                Logger.debug("live_tag", "Buffering End.");
                break;
            case 40020:
                Logger.debug("live_tag", "reload video");
                if (mediaPlayer != null) {
                    mediaPlayer.reload(mediaPlayer.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                }
                break;
            case 50001:
                Logger.debug("live_tag", "Succeed to reload video.");
                return false;
        }
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case 1:
                Logger.error("live_tag", "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            case -1004:
                Logger.error("live_tag", "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6" + what + ",extra:" + extra);
                break;
            default:
                Logger.error("live_tag", "OnErrorListener, Error:" + what + ",extra:" + extra);
        }
        toastHandler.removeCallbacksAndMessages(null);
        toastHandler.postDelayed(errorToastTask, 3000);
        reloadHandler.removeCallbacks(reloadTask);
        reloadHandler.postDelayed(reloadTask, 5000);
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

    }

    /**
     * Task for reload
     */
    class ReloadTask implements Runnable {
        @Override
        public void run() {
            // Reloads whatever source the player currently holds; this does nothing once release
            // has nulled the player.
            if (mediaPlayer != null) {
                mediaPlayer.reload(mediaPlayer.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }
    }

    private final ReloadTask reloadTask = new ReloadTask();

    /**
     * Task to show toast
     */
    class ErrorToastTask implements Runnable {
        @Override
        public void run() {
            // appContext is null after release, so a toast that fires late is skipped.
            if (appContext != null) {
                ToastUtils2.showToast(appContext, appContext.getResources().getString(R.string.vl_play_error));
            }
        }
    }

    private final ErrorToastTask errorToastTask = new ErrorToastTask();
}
