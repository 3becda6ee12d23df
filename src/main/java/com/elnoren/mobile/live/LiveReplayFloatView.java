/*
 * Shows a replay video in a small draggable overlay window, playing through the shared
 * ReplayPlayerManager player onto a TextureView surface. Creating the view registers a player
 * listener and marks its own lifecycle RESUMED, so LiveData replies from the two 30-second loops
 * (online count and watch position) reach it; setLiveParams starts those loops, and setParams must
 * supply the window layout params. Player errors and completions schedule a 3-second reopen of the
 * same source. A tap hands playback to the full replay screen and removes the overlay, while the
 * close button saves the position, stops and releases the player, then removes it.
 */
package com.elnoren.mobile.live;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import app.network.ApiClients;
import app.network.Resource2;
import app.widget.ToastUtils2;
import app.live.player.ClientToolUtil;
import app.live.player.LiveInitializer;
import app.live.player.LiveLauncher;
import app.live.player.LiveReplayPrefs;
import app.live.player.PlayerListener;
import app.live.player.ReplayPlayerManager;
import app.course.chapter.url.LiveParamsHolder;
import app.misavio.ServerUrls;
import course.api.LiveApi;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own LifecycleOwner so network LiveData can be observed with this view as owner;
 * marking the registry DESTROYED in dismiss or destroy detaches those observers.
 */
public class LiveReplayFloatView extends RelativeLayout implements LifecycleOwner {

    /**
     * Set by setLiveParams and null until then; parseFunConfig, notifyJobFinished,
     * reportPlayProgress and checkLiveStatus all return early while it is null.
     */
    public LiveParams liveParams;
    public TextureView videoView;
    public Button closeButton;
    /**
     * Built once from the TextureView's SurfaceTexture and handed to the player; released and
     * nulled when the texture is destroyed, so the next available texture builds a new one.
     */
    public Surface surface;

    public ProgressBar loadingBar;

    /**
     * Window layout params of this overlay; onVideoSizeChanged and updatePosition write size and
     * position into it and push it back with updateViewLayout.
     */
    public WindowManager.LayoutParams params;

    public WindowManager windowManager;
    /**
     * Finger position inside the view at touch-down, used as the offset between the finger and the
     * window's top-left corner while dragging.
     */
    public float downX;
    public float downY;
    /**
     * Largest allowed window x and y, recomputed on every move as screen size minus view size.
     */
    public float maxX = 0;
    public float maxY = 0;
    /**
     * Latest raw screen coordinates of the finger, updated for every touch event before the action
     * is handled.
     */
    public float currentX;
    public float currentY;
    /**
     * Raw screen coordinates at touch-down, compared with the release point to tell a tap from a
     * drag.
     */
    public float downRawX;
    public float downRawY;
    /**
     * True only when the fun config's isjob entry parses as true; gates progress reporting and the
     * job-finished notification.
     */
    public boolean isJob;
    /**
     * Kept only to pass to the full replay screen when the overlay is tapped.
     */
    public String playUrl;

    /**
     * Every constructor runs setup, which inflates the layout and attaches to the shared player.
     */
    public LiveReplayFloatView(Context context) {
        super(context);
        setup();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are recorded first so both the MOVE and UP branches see the current
        // finger position.
        currentX = event.getRawX();
        currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                /*移动距离小于敏感度时视为点击*/
                if (Math.abs(currentX - downRawX) < 3
                        && Math.abs(currentY - downRawY) < 3) {
                    // Down at (100, 200) and up at (102, 201) counts as a tap and opens the full
                    // screen; up at (104, 200) is treated as the end of a drag.
                    dismiss();
                }
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    /**
     * Must receive this overlay's window layout params before the video size is reported, since
     * onVideoSizeChanged writes into them without a null check.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }


    /**
     * Runs the online-count loop; everything queued on it is cleared on each reschedule, on
     * dismiss and on destroy.
     */
    public Handler ui = new Handler();

    /**
     * Carries the delayed reconnectTask and the delayed launch posted by dismiss.
     */
    public Handler delay = new Handler();


    public PlayerListener playerListenerImpl = new PlayerListenerImpl();

    public class PlayerListenerImpl implements PlayerListener {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Only a positive size that differs from the stored one resizes the window, so
            // repeated callbacks with the same size do nothing.
            if (width > 0 && height > 0) {
                // setBufferPercent and setPosition are used here to hold the last video width and
                // height.
                if (width != ReplayPlayerManager.getInstance().getBufferPercent()
                        || height != ReplayPlayerManager.getInstance().getPosition()) {
                    ReplayPlayerManager.getInstance().setBufferPercent(mp.getVideoWidth());
                    ReplayPlayerManager.getInstance().setPosition(mp.getVideoHeight());
                    // The shorter side is fixed at 115 dp and the other follows the aspect ratio:
                    // 1280x720 gives scale 1.78, so with 115 dp at 345 px the window becomes 613 x
                    // 345, while 720x1280 gives 345 x 613.
                    float scale = (float) ReplayPlayerManager.getInstance().getBufferPercent() / (float) ReplayPlayerManager.getInstance().getPosition();
                    float size = DisplayUtils.dp2px(getContext(), 115);
                    if (scale > 1f) {
                        params.width = (int) (scale * size);
                        params.height = (int) size;
                    } else {
                        params.width = (int) size;
                        params.height = (int) (size / scale);
                    }
                    windowManager.updateViewLayout(rootView, params);
                    if (ReplayPlayerManager.getInstance().hasPlayer()) {
                        ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                    }
                }
            }
        }

        @Override
        public void onError(final int code, int errorCode) {
            // Errors do not close the overlay; a reopen is tried after 3 s if the player was
            // prepared.
            scheduleReconnect();
        }

        @Override
        public void onCompletion() {
            // Read before stopPlayback, which clears the reloading flag.
            boolean reloading = ReplayPlayerManager.getInstance().isReloading();
            stopPlayback();

            // A job replay reports completion after playback stops.
            notifyJobFinished();

            // Unless the end came during a reload, prepared is set back to true so
            // scheduleReconnect passes its check and the same source reopens after 3 s.
            if (!reloading) {
                ReplayPlayerManager.getInstance().setPrepared(true);
                scheduleReconnect();
            }
        }

        @Override
        public void onReloadStart() {
            // Reloads the current data source in accurate mode; the loading bar stays visible
            // until onReloadSuccess.
            showLoading();
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().reload(ReplayPlayerManager.getInstance().getPlayer().getDataSource(),
                        false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }

        @Override
        public void onReloadSuccess() {
            hideLoading();
        }

        @Override
        public void onBufferingStart() {
            showLoading();
        }

        @Override
        public void onBufferingEnd() {
            hideLoading();
        }

        @Override
        public void onPrepared() {
            // Stores width and height in the same slots onVideoSizeChanged compares against, so a
            // later size callback with the same dimensions leaves the window as it is, then starts
            // playback.
            hideLoading();

            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().setBufferPercent(ReplayPlayerManager.getInstance().getPlayer().getVideoWidth());
                ReplayPlayerManager.getInstance().setPosition(ReplayPlayerManager.getInstance().getPlayer().getVideoHeight());
                ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                ReplayPlayerManager.getInstance().getPlayer().start();
            }
        }

    }

    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The surface is kept across calls and only built when none exists.
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            // Attaches the surface only if the shared player already exists.
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().setSurface(surface);
                ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning false tells the TextureView that it should not release the SurfaceTexture
            // itself.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            // Re-applies the scaling mode only while playing.
            if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().getPlayer().isPlaying()) {
                ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Inflating with this view as root returns this view, so rootView and this are the same window
     * view.
     */
    public View rootView;
    public LifecycleRegistry lifecycleRegistry;


    private void setup() {
        // Lifecycle goes straight to RESUMED so LiveData observers registered with this owner get
        // values at once; initViews runs before initPlayer because the listener registered there
        // calls showLoading and hideLoading, which need loadingBar.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        initViews();
        initPlayer();
        // 设置悬浮状态和播放器类型
        ClientToolUtil.setFloating(true);
        ClientToolUtil.setPlayerType(2);
    }

    /**
     * Missing params or an empty config leave isJob as it was; isjob is read as a string, so only
     * a case-insensitive "true" (or a JSON boolean true) sets it, and a parse error is printed and
     * ignored.
     */
    private void parseFunConfig() {
        if (liveParams == null) {
            return;
        }
        String jsonStr = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            isJob = Boolean.parseBoolean(json.optString("isjob", "false"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        // The manager is a shared singleton, so the listener is removed again in dismiss and
        // destroy to stop callbacks into a removed view.
        ReplayPlayerManager.getInstance().initPlayer(getContext());
        ReplayPlayerManager.getInstance().addListener(playerListenerImpl);
    }

    private void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        rootView = RelativeLayout.inflate(getContext(), R.layout.view_livereplay_float, this);
        videoView = this.findViewById(R.id.sv_player);

        loadingBar = this.findViewById(R.id.pb_pull_loading);
        // The loading bar starts hidden until a player callback shows it.
        hideLoading();

        closeButton = this.findViewById(R.id.close_btn);
        // The close button ends playback fully, unlike a tap on the video, which hands playback
        // on.
        closeButton.setOnClickListener((view) -> destroy());

        videoView.setSurfaceTextureListener(surfaceListener);
    }

    private void notifyJobFinished() {
        // Each guard returns without touching the flag: already reported, not a job, or no params.
        if (ReplayPlayerManager.getInstance().isJobFinished()) {
            return;
        }

        if (!isJob) {
            return;
        }

        if (liveParams == null) {
            return;
        }

        // 作业直播结束通知
        String funconfig = liveParams.getFunconfig();
        if (!StringUtils3.isEmpty(funconfig)) {
            try {
                JSONObject jb = new JSONObject(funconfig);
                // The finish URL comes from the same fun config; without it, only the event and
                // flag below happen.
                String url = jb.optString("jobFinishedUrl");
                if (!StringUtils3.isEmpty(url)) {
                    ApiClients.createRequest(ServerUrls.mooc1ApiUrl)
                            .create(LiveApi.class)
                            .fetchUrlBody(url)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (!response.isSuccessful()) {
                                        // An unsuccessful reply or a failed request clears the
                                        // flag set below, so a later completion tries again.
                                        ReplayPlayerManager.getInstance().setJobFinished(false);
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                                    ReplayPlayerManager.getInstance().setJobFinished(false);
                                }
                            });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs at once, before any reply: the event is posted and the flag set even when the
        // config has no URL or fails to parse.
        EventBus.getDefault().post(new LiveParamsHolder(liveParams));
        ReplayPlayerManager.getInstance().setJobFinished(true);
    }

    private void scheduleReconnect() {
        // Any pending reopen is dropped first, so a burst of errors or completions yields one
        // attempt 3 s after the last; when not prepared, nothing is scheduled.
        delay.removeCallbacks(reconnectTask);
        if (ReplayPlayerManager.getInstance().isPrepared()) {
            showLoading();
            delay.postDelayed(reconnectTask, 3 * 1000L);
        }
    }

    /**
     * Runs the 30-second watch-position loop started by reportPlayProgress.
     */
    public Handler hh = new Handler();

    private void reportPlayProgress() {
        if (liveParams == null) {
            return;
        }

        if (!isJob) {
            return;
        }

        if (!ReplayPlayerManager.getInstance().hasPlayer()) {
            return;
        }

        // Position is reported in whole seconds, so 95,400 ms is sent as 95; once the position
        // reaches the duration, 0 is sent and the loop stops.
        long current = ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition();
        boolean ended = current >= ReplayPlayerManager.getInstance().getPlayer().getDuration();
        long currentSe = ended ? 0 : (long) Math.floor(current / 1000D);

        ApiClients.createRequest("https://stream.example/")
                .create(LiveApi.class)
                .putWatchMoment(liveParams.getLiveId(),
                        liveParams.getStreamName(),
                        liveParams.getVdoid(),
                        ended ? 0 : currentSe,
                        isJob ? 1 : 0)
                .observe(this,
                        (response -> {
                            // A null reply, success or error clears hh and schedules the next
                            // report in 30 s; any other state leaves the timer untouched.
                            if (response == null || response.isSuccess() || response.isError()) {
                                hh.removeCallbacksAndMessages(null);
                                if (ended) {
                                    return;
                                }
                                hh.postDelayed(LiveReplayFloatView.this::reportPlayProgress, 30 * 1000L);
                            }
                        })
                );
    }

    /**
     * 检查在线人数
     */
    private void checkLiveStatus() {
        // Guests send nothing, so the loop never starts for them; null or empty picture, name,
        // course id and config are sent as empty strings, and the flag is "0" while the manager
        // reports a first heartbeat, "1" afterwards.
        if (ui != null) {
            if (liveParams != null) {
                if (!AccountManager.getInstance().isGuest()) {
                    ApiClients.createRequest("https://online.example/")
                            .create(LiveApi.class)
                            .updateOnlineCount(
                                    liveParams.getStreamName(),
                                    liveParams.getVdoid(),
                                    AccountManager.getInstance().getAccount().getPuid(),
                                    StringUtils3.isNullOrEmpty(AccountManager.getInstance().getAccount().getPic()) ?
                                            "" : AccountManager.getInstance().getAccount().getPic(),
                                    StringUtils3.isNullOrEmpty(AccountManager.getInstance().getAccount().getName()) ?
                                            "" : AccountManager.getInstance().getAccount().getName(),
                                    ReplayPlayerManager.getInstance().isFirstHeartbeat() ? "0" : "1",
                                    StringUtils3.isNullOrEmpty(liveParams.getCourseId()) ?
                                            "" : liveParams.getCourseId(),
                                    StringUtils3.isNullOrEmpty(liveParams.getFunconfig()) ?
                                            "" : liveParams.getFunconfig())
                            .observe(this, new Observer<Resource2<String>>() {
                                @Override
                                public void onChanged(@Nullable Resource2<String> response) {
                                    // Success and error both restart the 30 s loop, with success
                                    // also clearing the manager's resumable flag; clearing ui
                                    // first keeps a single check pending.
                                    if (response.isSuccess()) {
                                        ReplayPlayerManager.getInstance().setResumable(false);
                                        ui.removeCallbacksAndMessages(null);
                                        ui.postDelayed(liveCheckTask, 30 * 1000L);
                                    } else if (response.isError()) {
                                        //这个地方如果失败了，也启动定时任务
                                        ui.removeCallbacksAndMessages(null);
                                        ui.postDelayed(liveCheckTask, 30 * 1000L);
                                    }
                                }
                            });
                }
            }
        }
    }

    private void showLoading() {
        loadingBar.setVisibility(VISIBLE);
    }

    public Runnable liveCheckTask = new Runnable() {
        @Override
        public void run() {
            checkLiveStatus();
        }
    };

    public Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Reopens the same data source from scratch with softReset, open and prepareAsync,
            // after which onPrepared starts playback; if prepared was cleared meanwhile, only the
            // loading bar is hidden, and a thrown exception is printed with the bar left shown.
            if (ReplayPlayerManager.getInstance().isPrepared()) {
                try {
                    if (ReplayPlayerManager.getInstance().hasPlayer()) {
                        ReplayPlayerManager.getInstance().getPlayer().softReset();
                        ReplayPlayerManager.getInstance().open(ReplayPlayerManager.getInstance().getPlayer().getDataSource());
                        ReplayPlayerManager.getInstance().getPlayer().prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hideLoading();
            }
        }
    };

    /**
     * Leaves the player running and hands the replay to the full screen; the launch is posted 400
     * ms later on delay, so delay is not cleared here while ui and hh are.
     */
    private void dismiss() {
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 防止连续点击
                if (CommonUtils.isFastClick(1000L)) {
                    return;
                }
                // The params travel as JSON together with playUrl.
                LiveLauncher.launchReplayFromJson(getContext(),
                        new Gson().toJson(LiveReplayFloatView.this.liveParams),
                        playUrl,
                        true,
                        true);
                delay.removeCallbacksAndMessages(null);
            }
        }, 400L);
        ui.removeCallbacksAndMessages(null);
        hh.removeCallbacksAndMessages(null);
        // DESTROYED detaches the LiveData observers, so late network replies no longer reach this
        // removed view.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        ReplayPlayerManager.getInstance().removeListener(playerListenerImpl);
        ClientToolUtil.setFloating(false);
        ClientToolUtil.reset();
        setKeepScreenOn(false);
        // The delayed launch still runs after removal because delay keeps its message.
        windowManager.removeView(LiveReplayFloatView.this);
    }

    private void stopPlayback() {
        // Reloading is cleared every time, but stopping, turning off keep-screen-on and clearing
        // prepared happen only for a prepared player.
        ReplayPlayerManager.getInstance().setReloading(false);
        if (!ReplayPlayerManager.getInstance().isPrepared()) {
            return;
        }
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            ReplayPlayerManager.getInstance().getPlayer().stop();
        }
        setKeepScreenOn(false);
        ReplayPlayerManager.getInstance().setPrepared(false);
    }

    private void destroy() {
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            // Saves the player's current position under the live id before playback is stopped;
            // liveParams must be set by then.
            LiveReplayPrefs.saveJumpTime(getContext(), liveParams.getLiveId(),
                    ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition());
        }
        stopPlayback();
        // All three handlers are cleared, so no reopen, online check or progress report runs after
        // closing.
        delay.removeCallbacksAndMessages(null);
        ui.removeCallbacksAndMessages(null);
        hh.removeCallbacksAndMessages(null);
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        ReplayPlayerManager.getInstance().removeListener(playerListenerImpl);
        // The release below runs when the manager reports muted after setMuted(true).
        ReplayPlayerManager.getInstance().setMuted(true);
        if (ReplayPlayerManager.getInstance().isMuted()) {
            ReplayPlayerManager.getInstance().release();
        }
        ClientToolUtil.setFloating(false);
        ClientToolUtil.reset();

        LiveInitializer.release(getContext());

        windowManager.removeView(LiveReplayFloatView.this);
    }

    private void updatePosition() {
        if (params != null) {
            // Places the window's top-left corner at the finger's raw position minus the touch
            // offset, clamped to the screen: with a 1080 px screen, a 400 px view and downX 50, a
            // finger at raw x 900 gives 850, clamped to maxX 680.
            maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
            maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();

            float moveX = currentX - downX;
            float moveY = currentY - downY;
            // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            if (moveX < 0) {
                moveX = 0;
            }
            if (moveY < 0) {
                moveY = 0;
            }
            if (moveX > maxX) {
                moveX = maxX;
            }
            if (moveY > maxY) {
                moveY = maxY;
            }
            params.x = (int) moveX;
            params.y = (int) moveY;
            windowManager.updateViewLayout(this, params);
        }
    }

    private void hideLoading() {
        loadingBar.setVisibility(GONE);
    }

    /**
     * A null argument only shows a toast; it is still stored, and the steps below then return
     * early. The config is parsed first because reportPlayProgress needs isJob, and both 30-second
     * loops start from here.
     */
    public void setLiveParams(LiveParams liveParams, String playUrl) throws LiveException {
        if (liveParams == null) {
            ToastUtils2.showToast(getContext(), R.string.live_params_empty);
        }
        this.liveParams = liveParams;
        this.playUrl = playUrl;

        parseFunConfig();

        checkLiveStatus();

        //进行播放状态的上报
        reportPlayProgress();
    }

    /**
     * Inflation from XML also attaches to the shared player and registers the listener through
     * setup.
     */
    public LiveReplayFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LiveReplayFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

}
