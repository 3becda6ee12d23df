/*
 * Shows a live stream in a draggable floating window, driving the shared LivePlayerManager
 * singleton rather than owning a player. On construction the view registers itself and its player
 * listener. Once bindLive supplies stream params, two timed loops run. The status loop asks for
 * the stream state every five seconds through handleLiveStatus and autoHideTask. The watching loop
 * reports presence every thirty seconds through reportWatching and statusPollTask. A tap or a
 * close tears the view down: it clears the handler queues, detaches the listener, marks the
 * lifecycle destroyed so LiveData observers drop, and removes the view from the WindowManager.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.ksyun.media.player.IMediaPlayer;

import app.course.chapter.url.LiveParamsHolder;
import app.network.RetrofitManager;
import app.network.Resource2;
import app.widget.ToastUtils2;
import app.live.player.LiveInitializer;
import app.live.player.LivePlayerManager;
import app.live.player.PlayerListener;
import app.live.player.LiveLauncher;
import app.live.player.ClientToolUtil;
import app.util2.ImageLoader2;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import com.google.gson.Gson;
import app.misavio.ServerUrls;
import course.api.LiveApi;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 自定义布局，直播悬浮窗
 */
public class LivePlayerFloatView extends RelativeLayout implements LifecycleOwner {

    /**
     * Stands in for a missing or failed status answer; no switch case in handleLiveStatus matches
     * it, so it only reschedules the poll, and it also skips the own-stream check.
     */
    public static final int LIVE_STATUS_DEFAULT = 3856;
    /**
     * Drag limits, recomputed on every move as display size minus view size, so the window never
     * leaves the screen.
     */
    public float maxDragX = 0;
    public float maxDragY = 0;
    /**
     * Supplied through setParams; while it is null, dragging does nothing.
     */
    public WindowManager.LayoutParams windowLayoutParams;
    public WindowManager floatWindowManager;
    public View rootView;
    /**
     * Registered in initPlayerData and removed by both teardown paths so the shared player stops
     * calling back into a removed view.
     */
    public final PlayerListener playerListener = new LivePlayerFloatPlayerEventListener();
    public TextureView videoView;
    public SurfaceTexture surfaceTexture;

    public View statusPanel;
    public ProgressBar loadingProgress;
    public TextView statusText;
    public Button operateButton;
    public Button closeButton;

    /**
     * mainHandler carries the delayed detail launch and player retries, autoHideHandler the
     * five-second status poll, and pollHandler the thirty-second watching report; each is emptied
     * on close.
     */
    public final Handler mainHandler = new Handler();
    public final Handler autoHideHandler = new Handler();
    public final Handler pollHandler = new Handler();

    public LifecycleRegistry lifecycleRegistry;
    public LiveParams liveParams;
    /**
     * Origin tag handed on to LiveLauncher when the detail screen opens.
     */
    public String sourceTag;

    public LivePlayerFloatView(Context context) {
        super(context);
        initialize();
    }

    public LivePlayerFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LivePlayerFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * The lifecycle is marked RESUMED right away, so LiveData observers registered with this view
     * as owner receive results immediately. It is moved to DESTROYED when the window closes, so
     * those observers are removed then.
     */
    private void initialize() {
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);

        bindViews();
        initPlayerData();

        // These global flags are undone by resetFloatViewState in both closeFloatWindow and
        // openDetailAndDismiss.
        ClientToolUtil.setFloatViewShowing(true);
        ClientToolUtil.setFloatViewMode(1);
    }

    private void initPlayerData() {
        LivePlayerManager.getInstance().setFloatView(this);
        LivePlayerManager.getInstance().initPlayer(getContext());
        LivePlayerManager.getInstance().addListener(playerListener);
    }

    private void bindViews() {
        floatWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Inflating with this as root attaches the layout to the view and returns the view itself,
        // so rootView is the same object that is added to the window.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_liveplayer_float, this);
        videoView = (TextureView) findViewById(R.id.sv_player);
        // The player gets its output Surface only through this listener, once the TextureView's
        // texture exists.
        videoView.setSurfaceTextureListener(textureListener);

        pullLoadingBar = (ProgressBar) findViewById(R.id.pb_pull_loading);
        // The pull loading bar stays hidden until buffering, reloading or a retry shows it.
        pullLoadingBar.setVisibility(GONE);

        statusPanel = findViewById(R.id.status_panel);
        loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
        statusText = (TextView) findViewById(R.id.tv_status);
        operateButton = (Button) findViewById(R.id.btn_status_operate);

        statusPanel.setVisibility(GONE);
        closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Setting reloading first makes closeFloatWindow release the shared player as
                // well.
                LivePlayerManager.getInstance().setReloading(true);
                closeFloatWindow();
            }
        });
    }

    /**
     * rawX/rawY hold the latest screen position, touchOffset the finger's position inside the view
     * at press, and downRaw the screen position at press for tap detection.
     */
    public float rawX;
    public float rawY;
    public float touchOffsetX;
    public float touchOffsetY;
    public float downRawX;
    public float downRawY;

    /**
     * Consumes every event. A release within 3 pixels of the press on both axes counts as a tap:
     * down at (200,300) and up at (202,301) opens the detail screen, while up at (205,300) is
     * treated as the end of a drag.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragWindow();
                break;
            case MotionEvent.ACTION_UP:
                touchOffsetX = 0;
                touchOffsetY = 0;
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3) {
                    openDetailAndDismiss();
                }
                break;
        }

        return true;
    }

    /**
     * Keeps the finger over the same point of the view. With display width 1080 and view width
     * 300, maxDragX is 780, and a finger at raw x 900 with touchOffsetX 50 gives 850, clamped to
     * 780.
     */
    private void dragWindow() {
        if (windowLayoutParams == null) return;
        maxDragX = floatWindowManager.getDefaultDisplay().getWidth() - getWidth();
        maxDragY = floatWindowManager.getDefaultDisplay().getHeight() - getHeight();
        float offsetX = rawX - touchOffsetX;
        float offsetY = rawY - touchOffsetY;

        // Top-left gravity makes x and y offsets from the screen's top-left corner, matching the
        // clamping below.
        windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        offsetX = offsetX < 0 ? 0 : offsetX;
        offsetY = offsetY < 0 ? 0 : offsetY;

        offsetX = offsetX > maxDragX ? maxDragX : offsetX;
        offsetY = offsetY > maxDragY ? maxDragY : offsetY;
        windowLayoutParams.x = (int) offsetX;
        windowLayoutParams.y = (int) offsetY;
        floatWindowManager.updateViewLayout(this, windowLayoutParams);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.windowLayoutParams = params;
    }

    /**
     * Full teardown from the close button or the status panel button; both set reloading, so the
     * player is released when it exists.
     */
    private void closeFloatWindow() {
        stopPlayback();
        hidePullLoadingView();

        // Emptying all three queues stops any pending retry, status poll or watching report from
        // running after the view leaves the window.
        mainHandler.removeCallbacksAndMessages(null);
        autoHideHandler.removeCallbacksAndMessages(null);   // 销毁悬浮层时清除消息队列
        pollHandler.removeCallbacksAndMessages(null);
        reportPlayerStop();

        LivePlayerManager.getInstance().removeListener(playerListener);
        ClientToolUtil.setFloatViewShowing(false);
        ClientToolUtil.resetFloatViewState();
        LivePlayerManager.getInstance().setFloatView(null);
        if (LivePlayerManager.getInstance().isReloading()) {
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().release();
            }
        }
        setKeepScreenOn(false);
        LiveInitializer.release(getContext());
        // DESTROYED removes every LiveData observer registered with this view as owner.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        floatWindowManager.removeView(this);
    }

    /**
     * Schedules the detail launch 400 ms later, then removes the window right away. Unlike
     * closeFloatWindow it leaves playback running, sends no end-of-watch report and releases
     * neither the player nor LiveInitializer.
     */
    private void openDetailAndDismiss() {
        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                // mainHandler is not cleared on this path, so the launch still runs after removal
                // unless CommonUtils.isFastClick(1000) reports true.
                if (CommonUtils.isFastClick(1000)) {
                    return;
                }
                LiveLauncher.launchReplayFromJson(getContext(),
                        new Gson().toJson(liveParams), sourceTag, true, true);
                mainHandler.removeCallbacksAndMessages(null);
            }
        }, 400);

        autoHideHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        LivePlayerManager.getInstance().removeListener(playerListener);
        ClientToolUtil.setFloatViewShowing(false);
        ClientToolUtil.resetFloatViewState();
        LivePlayerManager.getInstance().setFloatView(null);

        setKeepScreenOn(false);
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        floatWindowManager.removeView(this);
    }

    private void startPlayback() {
        playUrl(liveParams.getPullUrl().getRtmpPullUrl());
    }

    /**
     * A null or blank url is ignored, and nothing happens without an existing player. The prepared
     * flag is set as soon as prepareAsync is issued, before onPrepared arrives, so it means a
     * prepare has started. Any exception is printed and swallowed.
     */
    private void playUrl(String url) {
        try {
            if (url == null || url.trim().length() == 0) return;
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().reset();
                LivePlayerManager.getInstance().open(url);
                LivePlayerManager.getInstance().getPlayer().prepareAsync();
                LivePlayerManager.getInstance().setPrepared(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attached to the status panel button; it closes the window exactly as the close button does.
     */
    public View.OnClickListener operateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LivePlayerManager.getInstance().setReloading(true);
            closeFloatWindow();
        }
    };

    public TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A Surface is created only when none exists, and it is given to the player only if a
            // player exists at that moment.
            surfaceTexture = surface;
            if (LivePlayerFloatView.this.surface == null) {
                LivePlayerFloatView.this.surface = new Surface(surfaceTexture);

                if (LivePlayerManager.getInstance().hasPlayer()){
                    LivePlayerManager.getInstance().getPlayer().setSurface( LivePlayerFloatView.this.surface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (LivePlayerManager.getInstance().hasPlayer()) {
                if (LivePlayerManager.getInstance().getPlayer().isPlaying()) {
                    // The scaling mode is reapplied after a size change, and only while the player
                    // is playing.
                    LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the Surface is released, so it keeps no reference to a
            // released Surface. Returning true lets the TextureView release its SurfaceTexture.
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().setSurface(null);
            }
            if (LivePlayerFloatView.this.surface != null) {
                LivePlayerFloatView.this.surface.release();
                LivePlayerFloatView.this.surface = null;
            }
            surfaceTexture = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Does nothing unless a prepare was started. Clearing the flag lets a later live status of 1
     * start playback again.
     */
    private void stopPlayback() {
        if (!LivePlayerManager.getInstance().isPrepared()) return;
        if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().getPlayer().stop();
        }
        LivePlayerManager.getInstance().setPrepared(false);
    }

    /**
     * Runs from onPrepared and from statuses 3 and 4. The muted flag is set after the first
     * successful call, so later calls stop at the first check. Missing params, empty funconfig or
     * no jobFinishedUrl inside it end quietly. Malformed JSON is printed.
     */
    private void requestJobFinished() {

        if (LivePlayerManager.getInstance().isMuted() || liveParams == null) {
            return;
        }

        String funconfig = liveParams.getFunconfig();

        if (StringUtils3.isEmpty(funconfig)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(funconfig);
            String url = jsonObject.optString("jobFinishedUrl");
            if (StringUtils3.isEmpty(url)) {
                return;
            }
            RetrofitManager
                    .createRequest(ServerUrls.mooc1ApiUrl)
                    .create(LiveApi.class)
                    .fetchUrlBody(url).enqueue(new Callback<ResponseBody>() {
                @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // On success the params are posted on EventBus before the muted flag is
                        // set.
                        EventBus.getDefault().post(new LiveParamsHolder(liveParams));
                        LivePlayerManager.getInstance().setMuted(true);
                    }
                }

                // Failures are ignored; the muted flag stays unset, so a later trigger tries
                // again.
                @Override public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at 0, so reportWatching defers until a status other than 0 or LIVE_STATUS_DEFAULT has
     * been handled.
     */
    public int lastLiveStatus = 0;
    /**
     * Observed with this view as owner, so the answer is dropped once the lifecycle is DESTROYED.
     * A success without livestatus and any error both map to LIVE_STATUS_DEFAULT; a resource that
     * is neither success nor error is ignored.
     */
    private void requestLiveStatus() {
        if (liveParams == null) return;
        RetrofitManager
                .createRequest("https://broadcast.example/")
                .create(LiveApi.class)
                .getLiveStatus(liveParams.getStreamName(), liveParams.getVdoid())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(resource.data);
                                String liveStatus = jsonObject.optString("livestatus");
                                if (!StringUtils3.isEmpty(liveStatus)) {
                                    handleLiveStatus(liveParams.getStreamName(), Integer.parseInt(liveStatus));
                                } else {
                                    handleLiveStatus(liveParams.getStreamName(), LIVE_STATUS_DEFAULT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (resource.isError()) {
                            handleLiveStatus(liveParams.getStreamName(), LIVE_STATUS_DEFAULT);
                        }
                    }
                });
    }

    /**
     * The status is stored before any check, so reportWatching sees it even when the context is
     * gone. Answers for a stream name other than the current one are dropped. For the account's
     * own stream, any real status returns before the switch and before the next poll is scheduled.
     */
    private void handleLiveStatus(String streamName, int liveStatus) {
        lastLiveStatus = liveStatus;
        if (ImageLoader2.isDestroyed(getContext())) {
            return;
        }
        if (liveParams != null && StringUtils3.isEqual(streamName, liveParams.getStreamName())) {
            if (liveStatus != LIVE_STATUS_DEFAULT) {
                if (isOwnLive(liveParams)) { 	//用户是主播
                    return;
                }
            }
            switch (liveStatus) {
                case 0:
                    showStatusPanel(false,
                            getResources().getString(R.string.live_not_start),
                            getResources().getString(R.string.live_close),
                            operateClickListener);
                    stopPlayback();
                    break;
                case 1://直播中

                    // The prepared check keeps repeated live answers, every five seconds, from
                    // restarting a stream that is already playing.
                    if (!LivePlayerManager.getInstance().isPrepared()) {
                        showPullLoadingView();
                        startPlayback();
                        hideStatusPanel();
                    }
                    break;
                // Only the interruption panel shows the spinner, because playback may come back.
                case 3://直播中断
                    showStatusPanel(true,
                            getResources().getString(R.string.live_interrupting),
                            getResources().getString(R.string.live_close),
                            operateClickListener);
                    stopPlayback();
                    requestJobFinished();
                    break;
                case 4://直播结束
                    showStatusPanel(false,
                            getResources().getString(R.string.live_finish),
                            getResources().getString(R.string.live_close),
                            operateClickListener);
                    stopPlayback();
                    // Only a finished stream sends the end-of-watch report.
                    reportPlayerStop();
                    requestJobFinished();

                    break;
                default:
                    break;
            }
            // Status 4 schedules no further poll, which ends the status loop. Any other handled
            // status removes the pending poll first, so only one is ever queued; status 1 at t=0
            // polls again at t=5s.
            if (liveStatus != 4) {
                autoHideHandler.removeCallbacksAndMessages(null);
                autoHideHandler.postDelayed(autoHideTask, 5 * 1000);
            }
        }
    }

    /**
     * Posted on autoHideHandler after each handled status; running it issues the next status
     * request.
     */
    public final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            requestLiveStatus();
        }
    };

    /**
     * Posted on pollHandler to send the next watching report thirty seconds after the previous
     * attempt.
     */
    public final Runnable statusPollTask = new Runnable() {
        @Override
        public void run() {
            reportWatching();
        }
    };

    /**
     * Unbound params or a guest account stop the loop with nothing rescheduled. Right after
     * bindLive, lastLiveStatus is still 0 because the status answer is asynchronous, so the first
     * report is deferred 30 seconds. Blank account or course fields are sent as empty strings.
     */
    private void reportWatching() {
        if (liveParams == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        int status = lastLiveStatus;
        if (status == 0 || status == LIVE_STATUS_DEFAULT) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler.postDelayed(statusPollTask, 30 * 1000);
            return;
        }
        RetrofitManager
                .createRequest("https://broadcast.example/")
                .create(LiveApi.class)
                .updateOnlineCount(liveParams.getStreamName(),
                        liveParams.getVdoid(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        StringUtils3.isBlank(AccountManager.getInstance().getAccount().getPic()) ? "" : AccountManager.getInstance().getAccount().getPic(),
                        StringUtils3.isBlank(AccountManager.getInstance().getAccount().getName()) ? "" : AccountManager.getInstance().getAccount().getName(),
                        LivePlayerManager.getInstance().isResumable() ? "0" : "1",
                        StringUtils3.isBlank(liveParams.getCourseId()) ? "" : liveParams.getCourseId(),
                        StringUtils3.isBlank(liveParams.getFunconfig()) ? "" : liveParams.getFunconfig())
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccess()) {
                            // Success and error both reschedule the next report in 30 seconds, so
                            // the loop continues until the handlers are cleared.
                            LivePlayerManager.getInstance().setResumable(false);
                            pollHandler.removeCallbacksAndMessages(null);
                            pollHandler.postDelayed(statusPollTask, 30 * 1000);
                        } else if (resource.isError()) {
                            pollHandler.removeCallbacksAndMessages(null);
                            pollHandler.postDelayed(statusPollTask, 30 * 1000);
                        }
                    }
                });
    }

    /**
     * Compares the stream's puid, converted to text, with the signed-in account's puid.
     */
    private boolean isOwnLive(LiveParams liveInfo) {
        if (liveInfo != null && StringUtils3.isEqual(getPuidText(liveInfo), AccountManager.getInstance().getAccount().getPuid())) { //用户是主播
            return true;
        }
        return false;
    }

    private String getPuidText(LiveParams liveInfo) {
        if (liveInfo == null) {
            return null;
        }
        // String concatenation turns the value into text; a null reference would become "null".
        return liveInfo.getPuid() + "";
    }

    /**
     * Panel with spinner, no text and no button, shown while switching to a different stream.
     */
    private void showEmptyStatus() {
        showStatus(null);
    }

    private void showStatus(String content) {
        loadingProgress.setVisibility(VISIBLE);
        if (!StringUtils3.isEmpty(content)) {
            statusText.setText(content);
            statusText.setVisibility(VISIBLE);
        } else {
            statusText.setVisibility(GONE);
        }
        operateButton.setVisibility(GONE);
        statusPanel.setVisibility(VISIBLE);
    }

    /**
     * An empty btnText keeps the button's previous label. A null listener hides the button, and
     * the first setOnClickListener call also clears any earlier listener.
     */
    private void showStatusPanel(boolean isLoading, String text, String btnText, final View.OnClickListener listener) {
        if (isLoading) {
            loadingProgress.setVisibility(VISIBLE);
        } else {
            loadingProgress.setVisibility(GONE);
        }

        statusText.setText(text);
        if (!StringUtils3.isEmpty(text)) {
            statusText.setVisibility(VISIBLE);
        } else {
            statusText.setVisibility(GONE);
        }
        if (!StringUtils3.isEmpty(btnText)) {
            operateButton.setText(btnText);
        }

        operateButton.setOnClickListener(listener);
        if (listener != null) {
            operateButton.setOnClickListener(listener);
            operateButton.setVisibility(VISIBLE);
        } else {
            operateButton.setVisibility(GONE);
        }
        statusPanel.setVisibility(VISIBLE);
    }

    private void hideStatusPanel() {
        statusPanel.setVisibility(GONE);
        loadingProgress.setVisibility(GONE);
    }

    /**
     * Null params show a toast but are still stored; the status and watching requests then return
     * early. Different params, by equals, reset the shared player and show an empty panel, while
     * equal params keep playback. The first binding has no previous params and resets nothing. The
     * status request starts the five-second loop.
     */
    public void bindLive(LiveParams _liveParams, String from) throws LiveException {
        if (_liveParams == null) {
            ToastUtils2.showToast(getContext(), R.string.live_params_empty);
        }
        if (liveParams != null && !liveParams.equals(_liveParams)) {
            LivePlayerManager.getInstance().reset();
            showEmptyStatus();
        }
        liveParams = _liveParams;
        sourceTag = from;
        requestLiveStatus();
        reportWatching();
    }

    /** Plays the live in the float view: binds it and asks for its status. */
    public void play(LiveParams liveParams, String from) throws LiveException {
        bindLive(liveParams, from);
    }

    /**
     * Receives callbacks from the shared player and maps them to the loading bar, retries and
     * window resizing.
     */
    public class LivePlayerFloatPlayerEventListener implements PlayerListener {

        @Override
        public void onError(int what, int extra) {
            // Every player error goes through scheduleRetry, which acts only while the prepared
            // flag is set.
            scheduleRetry();
        }

        @Override public void onReloadStart() {
            // The loading bar is shown only when a player exists.
            if (LivePlayerManager.getInstance().hasPlayer()) {
                showPullLoadingView();
            }
        }

        @Override public void onBufferingStart() {
            showPullLoadingView();
        }

        @Override public void onReloadSuccess() {
            hidePullLoadingView();
        }

        @Override public void onBufferingEnd() {
            hidePullLoadingView();
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onPrepared() {
            hidePullLoadingView();

            if (LivePlayerManager.getInstance().hasPlayer()) {
                // The video width and height are stored in the manager's bufferPercent and
                // position fields. onVideoSizeChanged reads them back as the last known size.
                LivePlayerManager.getInstance().setBufferPercent(LivePlayerManager.getInstance().getPlayer().getVideoWidth());
                LivePlayerManager.getInstance().setPosition(LivePlayerManager.getInstance().getPlayer().getVideoHeight());
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                LivePlayerManager.getInstance().getPlayer().start();
                // Starting playback also triggers the job-finished request, which the muted flag
                // limits to one success.
                requestJobFinished();
            }
        }

        /**
         * Resizes only when a size was stored and the new size differs. The shorter side is fixed
         * at 115dp. Where that is 230px, 1280x720 gives scale 1.778, so 408x230, and 720x1280
         * gives scale 0.5625, so 230x408.
         */
        @Override public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, final int width, final int height, int sarNum, int sarDen) {
            //视频尺寸变化时按宽高比调整悬浮窗大小
            if (LivePlayerManager.getInstance().getBufferPercent() > 0 &&
                    LivePlayerManager.getInstance().getPosition() > 0 &&
                    (width != LivePlayerManager.getInstance().getBufferPercent() ||
                            height != LivePlayerManager.getInstance().getPosition())) {
                LivePlayerManager.getInstance().setBufferPercent(iMediaPlayer.getVideoWidth());
                LivePlayerManager.getInstance().setPosition(iMediaPlayer.getVideoHeight());
                float scale = (float) LivePlayerManager.getInstance().getBufferPercent() / LivePlayerManager.getInstance().getPosition();
                float originPivot = DisplayUtils.dp2px(getContext(), 115f);
                if (scale > 1) {
                    windowLayoutParams.width = (int) (scale * originPivot);
                    windowLayoutParams.height = (int) originPivot;
                } else {
                    windowLayoutParams.width = (int) originPivot;
                    windowLayoutParams.height = (int) (originPivot / scale);
                }
                // rootView is this view, so the window being updated is the floating window
                // itself.
                floatWindowManager.updateViewLayout(rootView, windowLayoutParams);
                if (LivePlayerManager.getInstance().hasPlayer()) {
                    LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }
    }

    /**
     * Removing the pending retry first means a burst of errors leads to one retry, 3 seconds after
     * the last error, and only while the prepared flag is set.
     */
    private void scheduleRetry() {
        mainHandler.removeCallbacks(playerRetryTask);
        if (LivePlayerManager.getInstance().isPrepared()) {
            showPullLoadingView();
            mainHandler.postDelayed(playerRetryTask, 3000);
        }
    }

    /**
     * If still prepared, the player is soft-reset and the same data source is reopened. If that
     * fails again and onError fires, another retry follows 3 seconds later. If playback was
     * stopped meanwhile, only the loading bar is hidden.
     */
    public Runnable playerRetryTask = new Runnable() {
        @Override
        public void run() {
            if (LivePlayerManager.getInstance().isPrepared()) {
                try {
                    if (LivePlayerManager.getInstance().hasPlayer()) {
                        LivePlayerManager.getInstance().getPlayer().softReset();
                        LivePlayerManager.getInstance().open(LivePlayerManager.getInstance().getPlayer().getDataSource());
                        LivePlayerManager.getInstance().getPlayer().prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hidePullLoadingView();
            }

        }
    };

    /**
     * Sends the end-of-watch request and ignores the result; it is called on close and when the
     * stream finishes.
     */
    private void reportPlayerStop() {
        if (liveParams == null) {
            return;
        }
        RetrofitManager
                .createRequest("https://viewer.example/")
                .create(LiveApi.class)
                .endWatch(liveParams.getStreamName(),
                        liveParams.getVdoid()).observe(this, new Observer<Resource2<String>>() {
            @Override public void onChanged(@Nullable Resource2<String> resource) {

            }
        });
    }

    /**
     * Created when the texture becomes available and released and cleared when it is destroyed.
     */
    public Surface surface;
    public ProgressBar pullLoadingBar;

    private void hidePullLoadingView() {
        pullLoadingBar.setVisibility(GONE);
    }

    private void showPullLoadingView() {
        pullLoadingBar.setVisibility(VISIBLE);
    }

    /**
     * Owner passed to every LiveData observe call in this view, tying those observers to the
     * window's open or closed state.
     */
    @NonNull @Override public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }
}
