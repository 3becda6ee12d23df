/*
 * Plays the recorded replay of a live stream inside an Android layout, using a shared player held
 * by ReplayPlayerManager and a TextureView sized either as a 16:9 strip or as a large window. load
 * must run after construction: it parses the function config, fetches the live detail, then
 * chooses a start position and opens the m3u8 URL. ReplayPlayerListener then handles prepare,
 * size, buffering and completion. Progress refreshes every second, heartbeats and job watch
 * moments every 30 s, and release clears these loops. EventBus events carry chat, praise and
 * danmaku updates, and pullListener receives window, control and exit changes.
 */
package com.elnoren.mobile.live;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.torvilin.TorviLin;
import com.elnoren.mobile.torvilin.TorviLinListActivity;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.Result;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import app.core.AppConfig;
import json.JsonParser;
import app.common.storage.PathUtils;
import app.util2.ImageLoader2;
import app.net.http2.StatusBarUtil;
import app.net.http2.StringUtils3;
import app.log.Logger;
import app.network.ApiClients;
import app.network.Resource2;
import app.widget.ToastUtils2;
import app.util2.Md5Utils;
import app.util2.OverlayPermission;
import app.editor.html.ForwardSelectionHolder;
import app.net.http2.DisplayUtils;
import app.misavio.ServerUrls;
import app.mobile.jobs.events.handlers.course.chapter.JobFinishedEvent;
import app.api.ApiUrls2;
import course.api.LiveApi;
import app.forward.AttachmentFactory;
import app.base2.Codes;
import app.live.player.BigEmoji;
import app.live.player.DanmakuMessageParser;
import app.mobile.study.live.LiveDialogParams;
import app.live.player.LiveLauncher;
import app.live.player.LiveOperationAdapter;
import app.mobile.study.live.LiveReplayDialog;
import app.live.player.LiveReplayPrefs;
import app.live.player.LiveStateListener;
import app.live.player.PlayerListener;
import app.live.player.ReplayPlayerManager;
import app.live.player.StreamCallbackAdapter;
import app.live.player.TimeUtils;
import e.g.u.b1.livemodel.CheckBean;
import e.g.u.b1.livemodel.LoginEvent;
import e.g.u.b1.livemodel.NameBean;
import e.g.u.b1.livemodel.RefreshEvent;
import e.g.u.b1.livemodel.ReloadEvent;
import e.g.u.b1.livemodel.ShareInfo;
import e.g.u.b1.livemodel.StopEvent;
import e.g.u.b1.livemodel.TextBean;
import e.g.u.b1.livemodel.ToggleBean;
import e.g.u.b1.livemodel.VisibleBean;
import app.group.dynamic.request.NoteLauncher;
import app.user.detail.UserInfoLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicLong;


import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DanMuTimeSource so chat can stamp danmaku with the replay position, and
 * NoteLaunchListener so a finished note launch runs saveWatchMoment when overlay permission is
 * granted.
 */
public class LiveReplay extends RelativeLayout implements LiveCXIMFragment.DanMuTimeSource, NoteLauncher.NoteLaunchListener {

    public NoteLauncher shareManager;
    /**
     * Null until load receives non-null params; showRewardEntry, getRewardCount, checkReplayState,
     * fetchStartTime and other network methods return early while it is null.
     */
    public volatile LiveParams liveParams;
    /**
     * Height of the player strip in normal mode. initScreenSize replaces the 640 default with 9/16
     * of the screen width, e.g. 1080 px wide gives 607.
     */
    public int portraitHeight = 640;
    public int statusBarHeight;
    public int screenWidth, screenHeight;
    public KeyboardLayout keyboardLayout;
    public TextureView videoView;
    public View playerContent;
    public LiveReplayOperationLayout operationLayout;
    public LiveStatusView statusView;
    public LiveChatView chatView;
    public LiveReportView reportView;
    public LiveBrightnessView brightnessView;
    public LiveVolumeView volumeView;
    public LiveProgressView progressView;
    public Surface surface;
    /**
     * Set once playback has reached the end, either by completion or by dragging to the end. While
     * it is set, onCompletion skips its end handling and togglePlay rewinds before resuming.
     */
    public boolean seeking = false;
    public String sourceId;
    /**
     * Seek bar position in milliseconds, recorded only from user drags and applied in
     * onStopTrackingTouch.
     */
    public int seekPosition = 0;
    public WindowStyle windowStyle = WindowStyle.NORMAL;

    public boolean rewardEnabled = false;
    /**
     * Every setControlsShown call inverts this flag. onToggleControls passes the current value, so
     * taps alternate: true shows the controls and stores false, false hides them and stores true.
     */
    public boolean controlsVisible = true;
    /**
     * Read from the isjob field of the function config. When true, drag seeking is blocked, watch
     * moments are sent by checkReplayState and reportJobFinished is allowed to run.
     */
    public boolean isJob;
    public boolean canForward;
    public final PlayerListener playerListener = new ReplayPlayerListener();

    /**
     * Danmaku parser built in initViews and attached to the danmaku view; the same object is
     * passed to the danmaku service when it connects.
     */
    public BaseDanmakuParser playerController;
    /**
     * Carries the delayed window relayout, the 10 s control hide and the 3 s status retry; release
     * and showDeletedDialog clear everything on it.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Drives the one-second progress loop that setVideoProgress reposts.
     */
    public final Handler progressHandler = new Handler();
    /**
     * Carries the 30 s heartbeat; pausePlayback clears it and sendHeartbeat schedules the next
     * one.
     */
    public final Handler timerHandler = new Handler();
    /**
     * Carries the 30 s watch-moment loop of checkReplayState.
     */
    public final Handler chatHandler = new Handler();

    public AudioManager audioManager;
    public LiveStateListener pullListener;
    /**
     * True after this view paused the player. showOperationLayout and hideStatusTask do not show
     * loading or retry while it is set.
     */
    public boolean paused;
    /**
     * Whether the danmaku report popup should stay hidden, so enterLargeScreen can restore an open
     * popup after a window switch.
     */
    public boolean reportHidden = true;
    /**
     * Set when the user sends text in large mode; the next ShareInfo event is treated as the echo
     * of that message and clears the flag.
     */
    public boolean awaitingDanmakuEcho = false;
    /**
     * Chat-forbidden state, set from CheckBean events and flipped by the chat header, which
     * broadcasts the new value as a ToggleBean.
     */
    public boolean chatForbidden = false;
    /**
     * True when the replay's source puid matches the current user's puid. It selects push or pull
     * header states, grays out praise and reward, and exempts the user from input lockout on
     * StopEvent.
     */
    public boolean isPush;
    public LiveReplayDialog playerDialog;
    /**
     * When false, pausePlayback leaves the player running but still switches the icon, stops the
     * heartbeat and pauses danmaku. It is set to the inverse of overlay permission just before
     * pullListener.onLiveTitleChanged.
     */
    public boolean pauseAllowed = true;
    /**
     * Set after the bind in load, so release calls unbindService only once.
     */
    public boolean danmakuServiceBound;

    /**
     * All three constructors run init, so inflation, listeners and player setup happen however the
     * view is created.
     */
    public LiveReplay(Context context) {
        super(context);
        this.init();
    }

    public LiveReplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public LiveReplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    @Override
    public void onDetachedFromWindow() {
        // Undoes the EventBus registration made in init before the view leaves the window.
        this.unregisterBus();
        super.onDetachedFromWindow();
    }

    public void setOnPullListener(LiveStateListener listener) {
        this.pullListener = listener;
    }

    /**
     * Starts a replay. Order matters: parseFuncConfig must run before refreshPlayback because
     * checkReplayState needs isJob, and isPush must be known before resetView and setupHeader
     * choose header states. Null params only show a toast and change no state.
     */
    public void load(LiveParams liveParams, String sourceId, boolean reward) throws LiveException {
        if (liveParams == null) {
            ToastUtils2.show(this.getContext(), R.string.live_params_empty);
            return;
        }
        this.liveParams = liveParams;
        this.sourceId = sourceId;
        this.parseFuncConfig();
        isPush = isOwner(this.liveParams);
        if (this.pullListener != null) {
            this.pullListener.onControlsChanged(true, false, false, false);
        }
        // Lays out the normal strip at once; it is called again after resetView and setupHeader,
        // so the final layout reflects the reset view.
        this.setWindowStyle(WindowStyle.NORMAL);

        resetView();
        this.setupHeader(getSourcePuid(this.liveParams), this.liveParams.getIconUrl(), this.liveParams.getUserName());
        this.setWindowStyle(WindowStyle.NORMAL);
        // A player that is still active from an earlier session gets no loading indicator. Instead
        // the play icon and paused flag follow whether the manager marks it held, and the progress
        // bar is refreshed at once.
        if (!ReplayPlayerManager.getInstance().isActive()) {
            statusView.setBackgroundRes(R.color.transparent).setLoadingVisibility(View.VISIBLE).setTipVisibility(View.GONE).setRetryVisibility(View.GONE).setVisibility(View.VISIBLE);
        }
        if (ReplayPlayerManager.getInstance().isActive()) {
            if (ReplayPlayerManager.getInstance().isHeld()) {
                operationLayout.setPlayIcon(R.drawable.live_replay_start);
                paused = true;
            } else {
                operationLayout.setPlayIcon(R.drawable.live_replay_pause);
                paused = false;
            }
            updateProgress();
        }
        // Playback starts only from getLiveDetail's callback chain through getReplayStartJumpTime,
        // and is skipped when the player is already active.
        getLiveDetail();
        this.refreshPlayback();
        // reward=true makes showRewardEntry return without sending the watch update.
        this.showRewardEntry(reward);
        // Binding triggers the danmaku load once the service connects; the flag set next lets
        // release unbind only once.
        getContext().bindService(new Intent(this.getContext(), LiveDanmakuService.class), danmakuConnection, Context.BIND_AUTO_CREATE);
        danmakuServiceBound = true;
    }

    /**
     * Fetches detail flags for this stream and video id. Every outcome except a deleted replay
     * reaches getReplayStartJumpTime, so playback still starts when the response is null, fails or
     * has unparsable JSON. Responses that are neither success nor error are ignored.
     */
    private void getLiveDetail() {
        ApiClients.ofUrl("https://live.example").create(LiveApi.class)
                .getLiveDetail(this.liveParams.getStreamName(), this.liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> response) {
                        if (response == null) {
                            getReplayStartJumpTime();
                            return;
                        }
                        if (response.isSuccess()) {
                            try {
                                // The body's data field is a JSON string nested inside it, and its
                                // description is a serialized LiveParams, hence three parse steps.
                                JSONObject jsonObject = new JSONObject(response.data);
                                String dataJson = jsonObject.getString("data");
                                JSONObject data = new JSONObject(dataJson);
                                String description = data.optString("description");
                                LiveParams respParams = JsonParser.getInstance()
                                        .fromJson(description, LiveParams.class);
                                // A detail without a description parses to null.
                                if (respParams == null) {
                                    getReplayStartJumpTime();
                                    return;
                                }
                                // Reward and forward are enabled only when the server flag equals
                                // exactly 1.
                                rewardEnabled = respParams.getReward() == 1;
                                canForward = respParams.getForward() == 1;
                                // watchMoment arrives in seconds and is stored in milliseconds,
                                // e.g. 95 becomes 95000, for fetchStartTime to use as a start
                                // position.
                                watchMoment = respParams.getWatchMoment() * 1000L;
                                // Shows the controls again so the reward and forward buttons
                                // reflect the new flags.
                                if (rewardEnabled || canForward) {
                                    setControlsShown(true);
                                }
                                // Any non-zero deleteInfo stops everything through
                                // showDeletedDialog, and the start time is never requested.
                                if (respParams.getDeleteInfo() != 0) {
                                    showDeletedDialog();
                                } else {
                                    getReplayStartJumpTime();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                getReplayStartJumpTime();
                            }
                        } else if (response.isError()) {
                            getReplayStartJumpTime();
                        }
                    }
                });
    }

    /**
     * When checkReplay is true, nothing is sent. Otherwise a watch update for the live id is
     * posted once per load.
     */
    private void showRewardEntry(boolean checkReplay) {
        if (checkReplay) {
            return;
        }
        if (liveParams == null) {
            return;
        }
        ApiClients.ofUrl("https://zhibo.example/").create(LiveApi.class).updateLiveWatch(liveParams.getLiveId())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> response) {
                        // 不处理返回结果
                    }
                });
    }

    /**
     * Compares the puid string from getSourcePuid with the current user's puid; null params give
     * false.
     */
    private boolean isOwner(LiveParams liveParams) {
        return liveParams != null && StringUtils3.isEqual(
                getSourcePuid(liveParams),
                AccountManager.getInstance().getCurrentUser().getPuid()
        );
    }

    /**
     * LARGE does not resize at once: it posts a LoginEvent, and 200 ms later on mainHandler
     * updateWindowLayout decides from the video's shape. Any other style resizes immediately
     * through enterNormalScreen.
     */
    private void setWindowStyle(WindowStyle windowStyle) {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            EventBus.getDefault().post(new LoginEvent());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateWindowLayout();
                }
            }, 200);
        } else {
            this.enterNormalScreen();
        }
    }

    /**
     * A puid of 0 counts as missing and becomes an empty string; 12345 gives "12345".
     */
    private String getSourcePuid(LiveParams liveParams) {
        return liveParams.getPuid() != 0 ? ("" + liveParams.getPuid()) : "";
    }

    /**
     * The avatar and the name share one handler that uses the puid captured when load ran.
     */
    private void setupHeader(final String puid, String iconUrl, String userName) {
        operationLayout.setAnchorInfo(iconUrl, new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLiveReplay(puid);
            }
        }, userName, new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLiveReplay(puid);
            }
        });
    }

    /**
     * Opens the source user's profile; guests get nothing. With overlay permission it opens the
     * profile and runs saveWatchMoment. Without permission it opens directly only while the
     * floating view setting is off; otherwise it asks for permission, cancelling turns the setting
     * off, and confirming does nothing here.
     */
    private void shareLiveReplay(String puid) {
        if (!AccountManager.getInstance().isGuest()) {
            if (OverlayPermission.isGranted(getContext())) {
                UserInfoLauncher.openUserInfoByIds(getContext(), null, puid);
                saveWatchMoment();
            } else {
                if (!LiveLauncher.isFloatViewOpen(getContext())) {
                    UserInfoLauncher.openUserInfoByIds(getContext(), null, puid);
                } else {
                    OverlayPermission.request(getContext(), new OverlayPermission.OverlayCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {
                            LiveLauncher.setFloatViewOpen(getContext(), false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a live attachment from the Gson JSON of liveParams and an optional screenshot. It
     * then hands both lists either to a registered forward selection callback or to the note
     * launcher.
     */
    private void sendLiveShare(boolean captureContent) {
        // Joins stream name and video id with an underscore, e.g. stream abc and vdoid 7 give
        // abc_7.
        final String liveContent = liveParams.getStreamName() + "_" + liveParams.getVdoid();
        final ArrayList<Attachment> attachmentList = new ArrayList<>(1);
        Attachment attachment = AttachmentFactory
                .liveAttachment(new com.google.gson.Gson().toJson(liveParams), liveParams.getLiveTitle());
        attachmentList.add(attachment);
        ArrayList<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        if (captureContent) {
            ForwardPictureInfo f = new ForwardPictureInfo();
            // A screenshot is added only when a player exists; without one the share goes ahead
            // with an empty picture list.
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                Bitmap bitmap = ReplayPlayerManager.getInstance().getPlayer().getScreenShot();
                // Appending elapsedRealtime gives each capture its own cache path.
                String attPath = PathUtils.getCachePath("live_screenshot_"
                        + SystemClock.elapsedRealtime());
                ImageLoader2.saveBitmap(bitmap, attPath);
                f.setLocalPath(attPath);
                pictureInfoList.add(f);
            }
        }

        // A registered forward callback takes priority: the note launcher is not used, and
        // saveWatchMoment runs instead.
        if (ForwardSelectionHolder.getInstance().getCallback() != null) {
            ForwardSelectionHolder.getInstance().getCallback().onForwardSelected(pictureInfoList, attachmentList);
            saveWatchMoment();
            return;
        }
        shareManager.launchNote(11, liveContent, attachmentList, false, true, true, false, true, pictureInfoList, Codes.LIVE_REPLAY_SHARE);
    }

    private void toggleWindowStyle() {
        // A switch to LARGE only takes effect after the delayed shape check in setWindowStyle.
        if (windowStyle.equals(WindowStyle.NORMAL)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * Shows the control set for the current window style and schedules a hide after 10 s, or hides
     * the bars. Any pending hide is cancelled first, so each show restarts the 10 s timer.
     */
    private void setControlsShown(boolean shown) {
        mainHandler.removeCallbacks(hideControlsTask);
        controlsVisible = !controlsVisible;
        if (shown) {
            // Normal mode shows play, seek, time, more and full-screen, plus forward when allowed.
            // Praise, reward, chat and danmaku entries stay hidden.
            if (WindowStyle.NORMAL.equals(windowStyle)) {
                operationLayout.setTopBarVisibility(VISIBLE).setBottomBarVisibility(VISIBLE).setRewardVisibility(GONE).setPlayVisibility(VISIBLE)
                        .setForwardVisibility(canForward ? VISIBLE : GONE).setTimeVisibility(VISIBLE).setSeekBarVisibility(VISIBLE).setMoreVisibility(VISIBLE)
                        .setPraiseVisibility(GONE).setFullScreenVisibility(VISIBLE).setRewardCountVisibility(GONE).setChatVisibility(GONE)
                        .setDanmakuVisibility(GONE)
                        .setShareVisibility((AppConfig.SHARE_ENABLED ? VISIBLE : GONE)).setScreenshotShareVisibility(GONE);
            } else if (WindowStyle.LARGE.equals(windowStyle)) {
                // Large mode adds reward, praise, chat and danmaku entries. For the owner, reward
                // and praise use gray icons and are disabled, and screenshot sharing follows the
                // share switch.
                operationLayout.setTopBarVisibility(VISIBLE).setBottomBarVisibility(VISIBLE).setRewardVisibility(rewardEnabled ? VISIBLE : GONE)
                        .setRewardIcon(isPush ? R.drawable.live_gray_reward : R.drawable.live_reward)
                        .setForwardVisibility(canForward ? VISIBLE : GONE)
                        .setRewardEnabled(!isPush)
                        .setPlayVisibility(VISIBLE)
                        .setTimeVisibility(VISIBLE)
                        .setSeekBarVisibility(VISIBLE)
                        .setMoreVisibility(VISIBLE)
                        .setPraiseVisibility(VISIBLE).setPraiseIcon(isPush ? R.drawable.live_chat_gray_praise : R.drawable.live_chat_praise)
                        .setPraiseEnabled(!isPush)
                        .setFullScreenVisibility(GONE).setRewardCountVisibility(rewardEnabled ? VISIBLE : GONE)
                        .setChatVisibility(VISIBLE)
                        .setDanmakuVisibility((VISIBLE))
                        .setShareVisibility((AppConfig.SHARE_ENABLED ? VISIBLE : GONE)).setScreenshotShareVisibility((AppConfig.SHARE_ENABLED ? VISIBLE : GONE));
            }
            mainHandler.postDelayed(hideControlsTask, 10000);
        } else {
            // Hiding covers only the bars and overlay entries; reward and praise button visibility
            // is left unchanged.
            operationLayout.setTopBarVisibility(GONE).setBottomBarVisibility(GONE).setRewardCountVisibility(GONE).setChatVisibility(GONE).setDanmakuVisibility(GONE).setShareVisibility(GONE).setScreenshotShareVisibility(GONE);
        }
    }

    /**
     * Returns the replay position as formatted seconds for danmaku stamps, or "0" when no player
     * exists.
     */
    @Override
    public String getDanMuTime() {
        return ReplayPlayerManager.getInstance().hasPlayer() ?
                TimeUtils.formatSeconds(ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition()) :
                "0";
    }

    /**
     * Order matters: screen size must be known before any layout, views must exist before
     * listeners attach to them, and the player listener is added last, after the views it updates
     * are in place.
     */
    private void init() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        this.shareManager = new NoteLauncher(getContext());
        initScreenSize();
        registerBus();
        initViews();
        initListeners();
        initPlayer();
    }

    /**
     * On a StopEvent, non-owners lose input, emoji and send and their text is cleared; the owner's
     * input bar is unchanged.
     */
    @Subscribe
    public void initChatForbidden(StopEvent stopEvent) {
        if (!isPush) {
            chatView.getChatHeader()
                    .getInputBar()
                    .setInputForbidden(true)
                    .setEmojiForbidden(true)
                    .setSendForbidden(true)
                    .clearInput().setInputBackground(R.drawable.bg_live_chat_input);
        }
    }

    /**
     * The NameBean's name field carries the praise count text.
     */
    @Subscribe
    public void updatePraiseCount(NameBean nameBean) {
        operationLayout.setPraiseCount(nameBean.getName());
    }

    /**
     * Measures the display once at construction; enterLargeScreen measures it again itself and
     * does not update these fields.
     */
    private void initScreenSize() {
        portraitHeight = 640;
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // Strip height at 16:9 from the width, e.g. 720 px wide gives 405.
        portraitHeight = (int) (screenWidth * 9.0f / 16.0f);
    }

    private void initViews() {
        // Inflates into this layout, so every findViewById below resolves inside it.
        RelativeLayout.inflate(this.getContext(), R.layout.view_replay_window, this);
        this.keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        this.playerContent = this.findViewById(R.id.player_content);

        this.videoView = (TextureView) this.findViewById(R.id.sv_player);

        this.statusView = (LiveStatusView) findViewById(R.id.view_status);
        this.statusView.setVisibility(View.GONE);
        this.operationLayout = (LiveReplayOperationLayout) findViewById(R.id.replay_operation);
        playerController = new DanmakuMessageParser(getContext());
        // Attaches the parser to the danmaku view; the same parser object is later passed to the
        // danmaku service.
        this.operationLayout.getDanmakuView().addDanmakuPlayerWithParser(5, playerController);

        this.chatView = (LiveChatView) findViewById(R.id.live_chat_view);
        this.chatView.setBackgroundColor(getResources().getColor(R.color.bg_note_linker));
        this.chatView.setVisibility(GONE);
        this.reportView = (LiveReportView) findViewById(R.id.view_report);
        this.reportView.setVisibility(View.GONE);

        this.brightnessView = (LiveBrightnessView) findViewById(R.id.brightness);
        this.brightnessView.setVisibility(View.GONE);

        this.volumeView = (LiveVolumeView) findViewById(R.id.volume);
        this.volumeView.setVisibility(View.GONE);

        this.progressView = (LiveProgressView) findViewById(R.id.progress_view);
        this.progressView.setVisibility(View.GONE);
    }

    private void initListeners() {
        // A tap on the empty area hides the chat and report overlays and posts a LoginEvent; it
        // does not toggle the bars.
        this.keyboardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControls();
            }
        });

        this.operationLayout.setSeekBarTouchListener(new OnTouchListener() {
            // 返回 true 表示消费触摸事件，进度条不响应拖动
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return LiveReplay.this.isJob;
            }
        });

        // seekListener stores user drags and seeks only when the drag ends.
        this.operationLayout.setOnSeekBarChangeListener(seekListener);

        this.operationLayout.getDanmakuView().setClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onViewClick(IDanmakuView draw) {
                // A click on the danmaku view outside any item hides the overlays.
                LiveReplay.this.hideControls();
                return false;
            }

            @Override
            public boolean onDanmakuClick(IDanmakus danmakuList) {
                // Reporting is offered only in large mode; the click is reported as consumed in
                // every case.
                if (LiveReplay.this.windowStyle == WindowStyle.LARGE) {
                    // The last item of the clicked group is the one offered for reporting.
                    final BaseDanmaku danmakuItem = danmakuList.last();
                    if (danmakuItem != null) {
                        Object danmakuTag = danmakuItem.getTag(1);
                        if (danmakuTag instanceof DanmakuTagModel) {
                            DanmakuTagModel danmakuTagModel = (DanmakuTagModel) danmakuTag;
                            // A user cannot report their own items. The sender id on the tag is
                            // turned into a string and compared with the current uid.
                            if (AccountManager.getInstance().getCurrentUser().getUid()
                                    .equals(String.valueOf(danmakuTagModel.getSendUid()))) {
                                return true;
                            }
                            LiveReplay.this.reportView.setReportText(danmakuItem.text.toString());
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            // The popup sits 50 dp below the top of the clicked item, centred
                            // horizontally, e.g. an item at 120 px on a 3x screen places it at 270
                            // px.
                            int marginTop = (int) danmakuItem.getTop() + DisplayUtils.dp2px(getContext(), 50f);
                            lp.setMargins(0, marginTop, 0, 0);
                            LiveReplay.this.reportView.setLayoutParams(lp);
                            LiveReplay.this.reportView.setVisibility(VISIBLE);
                            // Grows from zero to full size around its own centre over 500 ms.
                            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setDuration(500);
                            LiveReplay.this.reportView.setAnimation(anim);
                            LiveReplay.this.reportView.startAnimation(anim);
                            reportHidden = false;
                            // The listener captures this item, so the report carries the message
                            // id and text of the clicked danmaku.
                            LiveReplay.this.reportView.setOnReportListener(new LiveReportView.OnReportListener() {
                                @Override
                                public void onReport() {
                                    reportHidden = true;
                                    LiveReplay.this.openReport(false, danmakuItem);
                                    LiveReplay.this.reportView.setVisibility(GONE);
                                }
                            });
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmakuList) {
                return false;
            }
        });

        this.operationLayout.setOperationListener(new LiveOperationAdapter() {
            // Volume state shared by the gesture callbacks: onVolumeGestureStart seeds it and
            // onVolumeChanged accumulates into tempVolume.
            public float volume = 0;
            public float tempVolume = 0;
            public float maxVolume = 0;

            @Override
            public void onBrightnessChanged(float percent) {
                super.onBrightnessChanged(percent);
                float currentBrightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
                if (currentBrightness <= 0.00f) {
                    currentBrightness = 0.50f;
                } else if (currentBrightness < 0.01f) {
                    // A tiny positive value is raised to the 0.01 floor before the delta is added.
                    currentBrightness = 0.01f;
                }
                WindowManager.LayoutParams lpa = ((Activity) getContext()).getWindow().getAttributes();
                lpa.screenBrightness = currentBrightness + percent;
                if (lpa.screenBrightness > 1.0f) {
                    lpa.screenBrightness = 1.0f;
                } else if (lpa.screenBrightness < 0.01f) {
                    lpa.screenBrightness = 0.01f;
                }
                LiveReplay.this.brightnessView.setBrightness((int) (lpa.screenBrightness * 100));
                // The overlay fades in only on the first change of a gesture; onGestureEnd fades
                // it out.
                if (LiveReplay.this.brightnessView.getVisibility() != VISIBLE) {
                    LiveReplay.this.brightnessView.setVisibility(VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    anim.setDuration(300);
                    LiveReplay.this.brightnessView.startAnimation(anim);
                }
                ((Activity) getContext()).getWindow().setAttributes(lpa);
            }

            @Override
            public void onRewardButtonClick() {
                super.onRewardButtonClick();
                onRewardClick();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                // The centre play control and the play/pause button both go to togglePlay.
                togglePlay();
            }

            @Override
            public void onPraiseClick() {
                super.onPraiseClick();
                playPraiseAnimation();
            }

            @Override
            public void onChatClick() {
                super.onChatClick();
                LiveReplay.this.showChat();
            }

            @Override
            public void onToggleControls() {
                super.onToggleControls();
                // Passes the current flag so setControlsShown alternates between showing and
                // hiding; a LoginEvent is posted on every toggle.
                LiveReplay.this.setControlsShown(controlsVisible);
                EventBus.getDefault().post(new LoginEvent());
            }

            @Override
            public void onShareWithScreenshot() {
                super.onShareWithScreenshot();
                LiveReplay.this.shareLiveWithScreenshot();
            }

            @Override
            public void onForwardClick() {
                super.onForwardClick();
                forwardLive();
            }

            @Override
            public void onMoreClick() {
                super.onMoreClick();
                showSettingDialog();
            }

            @Override
            public void onPlayPauseClick() {
                super.onPlayPauseClick();
                togglePlay();
            }

            @Override
            public void onRewardListClick() {
                super.onRewardListClick();
                openTorviLinList();
            }

            @Override
            public void onFullScreenClick() {
                super.onFullScreenClick();
                switchWindowStyle();
            }

            @Override
            public void onBackClick() {
                super.onBackClick();
                handleBack();
            }

            @Override
            public void onShareClick() {
                super.onShareClick();
                shareLive();
            }

            @Override
            public void onGestureEnd() {
                super.onGestureEnd();
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        LiveReplay.this.brightnessView.setVisibility(GONE);
                        LiveReplay.this.volumeView.setVisibility(GONE);
                        LiveReplay.this.progressView.setVisibility(GONE);
                    }
                });
                if (LiveReplay.this.brightnessView.getVisibility() == VISIBLE) {
                    LiveReplay.this.brightnessView.startAnimation(anim);
                }
                if (LiveReplay.this.volumeView.getVisibility() == VISIBLE) {
                    volumeView.startAnimation(anim);
                }
                if (LiveReplay.this.progressView.getVisibility() == VISIBLE) {
                    progressView.startAnimation(anim);
                }
            }

            @Override
            public void onVolumeGestureStart() {
                super.onVolumeGestureStart();
                // The start volume is read once per gesture, so each change builds on it rather
                // than on the system value.
                volume = LiveReplay.this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                tempVolume = volume;
                maxVolume = LiveReplay.this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }

            @Override
            public void onVolumeChanged(float percent) {
                super.onVolumeChanged(percent);
                // Scaled by the maximum, e.g. a max of 15 and percent 0.1 add 2.55 steps. The
                // clamp below keeps 0..max, and the integer cast drops the fraction.
                float delta = this.tempVolume + percent * maxVolume * 1.7f;// 音量的变化要快
                tempVolume = delta;
                if (tempVolume > maxVolume) {
                    tempVolume = maxVolume;
                }
                if (tempVolume < 0) {
                    tempVolume = 0;
                }
                LiveReplay.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) tempVolume, 0);
                // The percent shown is tempVolume over max, e.g. 7.5 of 15 shows 50; at 0 the mute
                // icon is used.
                LiveReplay.this.volumeView.setVolume((int) (tempVolume / maxVolume * 100));
                LiveReplay.this.volumeView.setVolumeImage(tempVolume <= 0 ? R.drawable.video_volume_icon_mute : R.drawable.video_volume_icon);
                if (LiveReplay.this.volumeView.getVisibility() != VISIBLE) {
                    LiveReplay.this.volumeView.setVisibility(VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    anim.setDuration(300);
                    volumeView.startAnimation(anim);
                }
            }


            @Override
            public void onProgressChanged(float percent) {
                super.onProgressChanged(percent);
                // No gesture seeking while the manager forbids seeking.
                if (!ReplayPlayerManager.getInstance().canSeek()) {
                    return;
                }
                if (ReplayPlayerManager.getInstance().hasPlayer()) {
                    long currentPosition = ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition();
                    final long duration = ReplayPlayerManager.getInstance().getPlayer().getDuration();
                    long incresement = (long) ((double) percent * duration / 7.00);
                    long completeProgress = currentPosition + incresement;
                    if (completeProgress > duration) {
                        completeProgress = duration;
                    }
                    if (completeProgress < 0) {
                        completeProgress = 0;
                    }
                    ReplayPlayerManager.getInstance().getPlayer().seekTo(completeProgress, true);
                    LiveReplay.this.setVideoProgress((int) completeProgress);
                    LiveReplay.this.operationLayout.getDanmakuView().setCurrentTime(completeProgress);
                    LiveReplay.this.progressView.setCurrentTime(TimeUtils.formatDuration(completeProgress));
                    LiveReplay.this.progressView.setTotalTime(" / " + TimeUtils.formatDuration(duration));
                    // The icon direction follows the sign of this step, not the total offset of
                    // the gesture.
                    LiveReplay.this.progressView.setProgressImage(percent > 0 ? R.drawable.video_forward_icon : R.drawable.video_backward_icon);

                    if (LiveReplay.this.progressView.getVisibility() != VISIBLE) {
                        LiveReplay.this.progressView.setVisibility(VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                        anim.setDuration(300);
                        LiveReplay.this.progressView.startAnimation(anim);
                    }
                }
            }

        });
        // Header callbacks move the large-screen chat panel between states; each callback picks
        // the push or pull variant by isPush.
        this.chatView.setOnLiveChatHeaderListener(new LiveChatBaseHeader.EmptyLiveChatHeaderListener() {

            @Override
            public void onTitleChanged(CharSequence title) {
                super.onTitleChanged(title);
                if (WindowStyle.LARGE.equals(windowStyle)) {
                    awaitingDanmakuEcho = true;
                    if (!BigEmoji.containsCode(title == null ? "" : title.toString())) {
                        LiveReplay.this.chatView.getEditText().setText("");
                        chatView.hideInput();
                        if (isPush) {
                            chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
                        } else {
                            chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
                        }
                    }
                    EventBus.getDefault().post(new TextBean(title));
                }
            }

            @Override
            public void onSubTitleChanged(CharSequence subTitle) {
                // Switches the header to the edit state for the user's role.
                super.onSubTitleChanged(subTitle);
                if (isPush) {
                    chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_EDIT_HEADER_STATUS);
                } else {
                    chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_EDIT_HEADER_STATUS);
                }
            }

            @Override
            public void onMoreClicked() {
                // Hides the controls, moves the header to the keyboard state and raises the
                // keyboard.
                super.onMoreClicked();
                setControlsShown(false);
                if (isPush) {
                    chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_KEYBOARD_HEADER_STATUS);
                } else {
                    chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_KEYBOARD_HEADER_STATUS);
                }
                chatView.showKeyboard();
            }

            @Override
            public void onCloseClicked() {
                // Moves the header to the emoji state and shows the emoji panel.
                super.onCloseClicked();
                if (isPush) {
                    chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_EMOJI_HEADER_STATUS);
                } else {
                    chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_EMOJI_HEADER_STATUS);
                }
                chatView.showEmojiPanel();
            }

            @Override
            public void onFullScreenClicked() {
                super.onFullScreenClicked();
                // Flips the flag and broadcasts it; an incoming CheckBean sets it again through
                // updateChatForbidden.
                chatForbidden = !chatForbidden;
                EventBus.getDefault().post(new ToggleBean(chatForbidden));
            }
        });

        this.videoView.setSurfaceTextureListener(surfaceListener);
        this.statusView.setOnLiveStatusListener(new LiveStatusView.OnLiveStatusListener() {

            @Override
            public void onFinish() {
                // The status view's finish action saves the jump time and exits through
                // onReplayFinish.
                onReplayFinish();
            }
        });

        // Registers for note launch callbacks; release clears the registration.
        NoteLauncher.setCallback(this);
    }

    /**
     * Owns the Surface around the TextureView's texture: it is created once, handed to the player,
     * and released together with the texture.
     */
    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The null check keeps a single Surface; a new texture that arrives while one is held
            // is ignored.
            if (LiveReplay.this.surface == null) {
                LiveReplay.this.surface = new Surface(surface);
                // When no player exists yet, the Surface is only kept in the field.
                if (ReplayPlayerManager.getInstance().hasPlayer()) {
                    ReplayPlayerManager.getInstance().getPlayer()
                            .setSurface(LiveReplay.this.surface);
                    ReplayPlayerManager.getInstance().getPlayer()
                            .setVideoScalingMode(1);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Scaling mode is reapplied on resize only while the player is playing.
            if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().getPlayer().isPlaying()) {
                ReplayPlayerManager.getInstance().getPlayer()
                        .setVideoScalingMode(1);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the Surface is released, so it is not left pointing at
            // a released Surface.
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().setSurface(null);
            }

            if (LiveReplay.this.surface != null) {
                LiveReplay.this.surface.release();
                LiveReplay.this.surface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Stores only user drags; progress set by the update loop is ignored here.
            if (fromUser) {
                LiveReplay.this.seekPosition = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Job replays cannot be seeked by dragging; the touch listener already consumes their
            // touches.
            if (LiveReplay.this.isJob) {
                return;
            }
            if (!ReplayPlayerManager.getInstance().canSeek()) {
                return;
            }
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().seekTo(LiveReplay.this.seekPosition, true);
            }

            // The seek bar and danmaku clock move even when no player exists.
            setVideoProgress(LiveReplay.this.seekPosition);
            LiveReplay.this.operationLayout.getDanmakuView().setCurrentTime((long) LiveReplay.this.seekPosition);
            // Dragging to or past the end counts as completion: seeking is set, the manager is
            // marked completed and playback pauses, so the next play starts from zero.
            if (ReplayPlayerManager.getInstance().hasPlayer() && LiveReplay.this.seekPosition >= ReplayPlayerManager.getInstance().getPlayer().getDuration()) {
                seeking = true;
                ReplayPlayerManager.getInstance().setCompleted(true);
                pausePlayback();
            } else {
                seeking = false;
            }

        }
    };

    private void initPlayer() {
        // Initialises the shared player and adds this view's listener, which release removes
        // again.
        ReplayPlayerManager.getInstance().initPlayer(this.getContext());
        ReplayPlayerManager.getInstance().addListener(playerListener);
    }

    /**
     * Runs 200 ms after a LARGE request. A landscape video only tells pullListener through
     * onControlsChanged. A portrait or square video is enlarged in place, and its new size is sent
     * with onWindowChanged.
     */
    private void updateWindowLayout() {
        boolean valid = (ReplayPlayerManager.getInstance().getVideoWidth() > ReplayPlayerManager.getInstance().getVideoHeight());
        if (valid) {
            if (pullListener != null) {
                pullListener.onControlsChanged(false, false, true, false);
            }
        } else {
            if (pullListener != null) {
                pullListener.onControlsChanged(true, false, false, false);
            }
            enterLargeScreen();
            if (pullListener != null) {
                pullListener.onWindowChanged(liveParams, windowStyle,
                        playerContent.getWidth(), playerContent.getHeight());
            }
        }
    }

    /**
     * Fits the video into the 16:9 strip. With a known size the width follows the aspect ratio,
     * and both sides shrink if it is wider than the screen, e.g. on a 1080 px screen (strip 607) a
     * 2.35:1 video wants 1426 px and becomes 1080 x 459. A 16:9 video fits at 1079 x 607.
     */
    private void enterNormalScreen() {
        windowStyle = WindowStyle.NORMAL;
        if (ReplayPlayerManager.getInstance().getVideoWidth() > 0 && ReplayPlayerManager.getInstance().getVideoHeight() > 0) {
            final float videoAspectRatio = (float) ReplayPlayerManager.getInstance().getVideoWidth() / ReplayPlayerManager.getInstance().getVideoHeight();
            int videoHeight = portraitHeight;
            int videoWidth = (int) (portraitHeight * videoAspectRatio);
            if (videoWidth > screenWidth) {
                videoHeight = (int) (videoHeight * ((float) screenWidth / videoWidth));
                videoWidth = screenWidth;
            }
            ViewGroup.LayoutParams params = this.playerContent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = portraitHeight;
            this.playerContent.setLayoutParams(params);
            this.playerContent.invalidate();

            params = this.videoView.getLayoutParams();
            params.width = videoWidth;
            params.height = videoHeight;
            this.videoView.setLayoutParams(params);
            this.videoView.setVisibility(View.VISIBLE);
        } else {
            // Before the video size is known, the width follows the screen's own aspect, e.g.
            // strip 607 on 1080 x 1920 with an 80 px status bar gives 356 px.
            ViewGroup.LayoutParams params = this.playerContent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = portraitHeight;

            this.playerContent.setLayoutParams(params);
            params = this.videoView.getLayoutParams();
            params.width = (int) ((float) portraitHeight * screenWidth / (screenHeight - statusBarHeight));
            params.height = portraitHeight;
            this.videoView.setLayoutParams(params);
            this.videoView.setVisibility(View.VISIBLE);
            this.playerContent.invalidate();
        }

        // Danmaku is always hidden in normal mode, whatever the saved preference; chat and the
        // report popup close too.
        operationLayout.getDanmakuView().hideDanmaku();
        chatView.setVisibility(GONE);
        reportHidden = true;
        reportView.setVisibility(GONE);
        setControlsShown(true);
        // pullListener receives the strip height rather than the measured height, because the new
        // layout params may not be laid out yet.
        if (pullListener != null) {
            pullListener.onWindowChanged(liveParams, windowStyle,
                    playerContent.getWidth(), portraitHeight);
        }
    }

    /**
     * Fills the layout and fits the video into the screen minus the status bar. E.g. 1080 x 2340
     * with an 80 px bar leaves 2260. A 720 x 1280 video wants 1271 px width, which is too wide, so
     * the height becomes 2260 x 1080/1271 = 1920 at 1080 wide. A narrower video keeps full height.
     */
    private void enterLargeScreen() {
        windowStyle = WindowStyle.LARGE;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // These locals shadow the fields, so the stored screen size stays as measured at
        // construction.
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels - statusBarHeight;
        ViewGroup.LayoutParams contentParams = this.playerContent.getLayoutParams();
        contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.playerContent.setLayoutParams(contentParams);
        this.playerContent.invalidate();

        ViewGroup.LayoutParams params = this.videoView.getLayoutParams();
        final float videoAspectRatio = (float) ReplayPlayerManager.getInstance().getVideoWidth() / ReplayPlayerManager.getInstance().getVideoHeight();
        int realWidth = (int) (videoAspectRatio * screenHeight);
        if (realWidth > screenWidth) {
            float ratio = (float) screenWidth / realWidth;
            screenHeight = (int) (screenHeight * ratio);
        } else {
            screenWidth = realWidth;
        }
        params.width = screenWidth;
        params.height = screenHeight;
        this.videoView.setLayoutParams(params);

        // Large mode follows the saved danmaku preference, unlike normal mode.
        if (ReplayPlayerManager.getInstance().isDanmakuEnabled()) {
            this.operationLayout.getDanmakuView().showDanmaku();
        } else {
            this.operationLayout.getDanmakuView().hideDanmaku();
        }
        // A report popup that was open before the switch is shown again.
        reportView.setVisibility(reportHidden ? GONE : VISIBLE);
        // Fetches the reward count only when no earlier request is still pending, see
        // rewardRequested.
        this.getRewardCount();
        setControlsShown(true);
    }

    /**
     * Reads the function config JSON from liveParams. A blank config leaves isJob and
     * completionRatio unchanged. Malformed JSON or a non-numeric rt is printed and ignored, and an
     * exception stops before isjob is read.
     */
    private void parseFuncConfig() {
        String funconfig = this.liveParams.getFunconfig();
        if (StringUtils3.isBlank(funconfig)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(funconfig);
            String userId = jsonObject.optString("userId");
            String classId = jsonObject.optString("classId");
            String courseId = jsonObject.optString("courseId");
            String rt = jsonObject.optString("rt");
            String jobId = jsonObject.optString("jobId");
            // 签名校验通过时才使用配置的完成比例
            if (StringUtils3.isEqual(jsonObject.optString("livesetenc"),
                    Md5Utils.md5(userId + "_" + classId + "_" + courseId + "_" + rt + "_" + jobId + "_SALT_PLACEHOLDER")) && !StringUtils3.isBlank(rt)) {
                // rt becomes the completion ratio, e.g. "0.8" means finished at 80% of the
                // duration, replacing the 0.9 default.
                this.completionRatio = Double.parseDouble(rt);
            }
            // isjob defaults to false and is read whether or not the signature matched.
            this.isJob = Boolean.parseBoolean(jsonObject.optString("isjob", "false"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the shared player's callbacks and turns them into status overlay, layout and
     * progress changes of this view.
     */
    public class ReplayPlayerListener implements PlayerListener {

        @Override
        public void onError(int what, int arg) {
            // Errors show loading and queue a retry through showOperationLayout.
            showOperationLayout();
        }

        @Override
        public void onCompletion() {
            // If the manager is not ready, completion is handled as a stop: the manager is marked
            // playing again and a retry is queued.
            if (!ReplayPlayerManager.getInstance().isReady()) {
                stopPlayback();
                ReplayPlayerManager.getInstance().setPlaying(true);
                showOperationLayout();
                return;
            }
            // The seeking flag makes the end handling run once: progress is pinned to the
            // duration, playback pauses and the job is reported.
            if (!seeking) {
                seeking = true;
                ReplayPlayerManager.getInstance().setCompleted(true);
                if (ReplayPlayerManager.getInstance().hasPlayer()) {
                    LiveReplay.this.setVideoProgress((int) ReplayPlayerManager.getInstance().getPlayer().getDuration());
                }
                LiveReplay.this.pausePlayback();
                reportJobFinished();
            }
        }

        @Override
        public void onReloadStart() {
            // Shows loading and reloads the same data source in accurate mode.
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                statusView.setBackgroundRes(R.color.transparent).setLoadingVisibility(View.VISIBLE).setTipVisibility(GONE).setRetryVisibility(GONE).setVisibility(View.VISIBLE);
                ReplayPlayerManager.getInstance().getPlayer().reload(ReplayPlayerManager.getInstance().getPlayer().getDataSource(), false,
                        KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }

        @Override
        public void onBufferingStart() {
            statusView.setBackgroundRes(R.color.transparent).setLoadingVisibility(View.VISIBLE).setTipVisibility(GONE).setRetryVisibility(GONE).setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            statusView.setVisibility(View.GONE);
        }

        @Override
        public void onReloadSuccess() {
            statusView.setVisibility(View.GONE);
        }

        @Override
        public void onPrepared() {
            ReplayPlayerManager.getInstance().setLoaded(true);
            ReplayPlayerManager.getInstance().setPrepared(true);
            statusView.setVisibility(View.GONE);

            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().setVideoWidth(ReplayPlayerManager.getInstance().getPlayer().getVideoWidth());
                ReplayPlayerManager.getInstance().setVideoHeight(ReplayPlayerManager.getInstance().getPlayer().getVideoHeight());
                if (ReplayPlayerManager.getInstance().getVideoWidth() > 0 && ReplayPlayerManager.getInstance().getVideoHeight() > 0) {
                    setWindowStyle(windowStyle);
                }
                Logger.log("live_tag", "Video Width : " + ReplayPlayerManager.getInstance().getVideoWidth() + " Height : " + ReplayPlayerManager.getInstance().getVideoHeight());
                ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(1);
                ReplayPlayerManager.getInstance().getPlayer().start();
                long duration = ReplayPlayerManager.getInstance().getPlayer().getDuration();
                // Seeks only when savedPosition lies strictly between 0 and the duration, e.g.
                // 120000 on a 3 600 000 ms replay starts at 2:00; 0 or a value past the end starts
                // at zero.
                if (savedPosition.get() > 0 && savedPosition.get() < duration) {
                    LiveReplay.this.setVideoProgress((int) savedPosition.get());
                    ReplayPlayerManager.getInstance().getPlayer().seekTo(savedPosition.get(), true);
                } else {
                    LiveReplay.this.setVideoProgress(0);
                }
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sarNum, int sarDen) {
            // Acts only on a real change of a positive size, so repeated reports of the same size
            // cause no relayout.
            if (width > 0 && height > 0) {
                if (width != ReplayPlayerManager.getInstance().getVideoWidth()
                        || height != ReplayPlayerManager.getInstance().getVideoHeight()) {
                    ReplayPlayerManager.getInstance()
                            .setVideoWidth(mp.getVideoWidth());
                    ReplayPlayerManager.getInstance()
                            .setVideoHeight(mp.getVideoHeight());
                    if (ReplayPlayerManager.getInstance().getVideoWidth() > 0 && ReplayPlayerManager.getInstance().getVideoHeight() > 0) {
                        // Large mode stays large. A landscape video also sends its controls to
                        // pullListener, and a portrait one posts a LoginEvent first. Normal mode
                        // refits the strip.
                        if (WindowStyle.LARGE.equals(windowStyle)) {
                            if (ReplayPlayerManager.getInstance().getVideoWidth() > ReplayPlayerManager.getInstance().getVideoHeight()) {
                                LiveReplay.this.enterLargeScreen();
                                if (pullListener != null) {
                                    pullListener.onWindowChanged(liveParams, windowStyle,
                                            playerContent.getWidth(), playerContent.getHeight());
                                }
                                if (pullListener != null) {
                                    pullListener.onControlsChanged(false, false, true,
                                            false);
                                }
                            } else {
                                EventBus.getDefault().post(new LoginEvent());
                                LiveReplay.this.enterLargeScreen();
                                if (pullListener != null) {
                                    pullListener.onWindowChanged(liveParams, windowStyle,
                                            playerContent.getWidth(), playerContent.getHeight());
                                }
                            }
                        } else {
                            enterNormalScreen();
                        }
                    }
                    // Scaling mode is reapplied after each size change.
                    if (ReplayPlayerManager.getInstance().hasPlayer()) {
                        ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(1);
                    }
                }
            }
        }
    }

    private void showChat() {
        // Hides the bars, sets the role's default header and opens the chat panel with the
        // keyboard.
        operationLayout.setTopBarVisibility(GONE).setBottomBarVisibility(GONE).setRewardCountVisibility(GONE).setChatVisibility(GONE).setDanmakuVisibility(GONE);
        if (isPush) {
            chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
        } else {
            chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
        }
        chatView.showKeyboard();
        chatView.setVisibility(VISIBLE);
    }

    private void hideControls() {
        // Hides the report popup and chat panel and posts a LoginEvent; the control bars keep
        // their own 10 s timer.
        reportView.setVisibility(GONE);
        chatView.setVisibility(GONE);
        EventBus.getDefault().post(new LoginEvent());
    }

    private void showOperationLayout() {
        // Cancels any queued retry first so that only one is pending. While the player is active
        // and not paused, loading is shown and hideStatusTask runs in 3 s to retry.
        this.mainHandler.removeCallbacks(hideStatusTask);
        if (ReplayPlayerManager.getInstance().isActive() && !paused) {
            statusView.setBackgroundRes(R.color.transparent).setLoadingVisibility(View.VISIBLE).setTipVisibility(View.GONE).setRetryVisibility(View.GONE).setVisibility(View.VISIBLE);
            mainHandler.postDelayed(hideStatusTask, 3000);
        }
    }

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void updateChatForbidden(CheckBean checkBean) {
        // The checked state of the bean becomes the forbidden flag, and the header is updated to
        // match.
        chatForbidden = checkBean.getChecked();
        this.updateChatState();
    }

    private void updateChatState() {
        // Owner and viewer get their own forbidden headers; only a viewer also loses the input
        // while chat is forbidden.
        if (chatForbidden) {
            if (isPush) {
                chatView.setHeaderStatus(LiveChatView.HeaderStatus.PUSH_CHAT_FORBIDDEN);
            } else {
                chatView.setHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_FORBIDDEN);
                chatView.hideInput();
            }
        } else {
            if (isPush) {
                chatView.setHeaderStatus(LiveChatView.HeaderStatus.PUSH_CHAT_NOT_FORBIDDEN);
            } else {
                chatView.setHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_NOT_FORBIDDEN);
            }

        }
    }

    @Subscribe
    public void updateVerifiableStatus(VisibleBean visibleBean) {
        // Switches the header to the verifiable or non-verifiable state.
        chatView.setHeaderStatus(visibleBean.getVisible() ? LiveChatView.HeaderStatus.CHAT_VERIFIABLE : LiveChatView.HeaderStatus.CHAT_NOT_VERIFIABLE);
    }

    @Subscribe
    public void closeLive(RefreshEvent refreshEvent) {
        // A RefreshEvent saves the watch moment through saveWatchMoment.
        saveWatchMoment();
    }

    @Subscribe
    public void onAddDanmakuEvent(ShareInfo shareInfo) {
        // ShareInfo fields are reused for a chat message: title is the text, url the sender uid
        // and cover the message id.
        CharSequence addMessage = shareInfo.getTitle();
        String fromUser = shareInfo.getUrl();
        String messageId = shareInfo.getCover();
        // The event after a local send is its echo: it is drawn only in large mode and always
        // clears the flag. Other messages are drawn only while this view is shown and large.
        if (awaitingDanmakuEcho) {
            if (WindowStyle.LARGE.equals(windowStyle)) {
                BaseDanmaku danmakuItem = operationLayout.getDanmakuView().createDanmaku(addMessage);
                DanmakuTagModel t = new DanmakuTagModel();
                t.setMessageId(messageId);
                t.setMessage(addMessage);
                t.setSendUid(fromUser);
                // Tag key 1 holds the model that click reporting and openReport read back.
                danmakuItem.setTag(1, t);
                operationLayout.getDanmakuView().addDanmaku(danmakuItem);
            }
            awaitingDanmakuEcho = false;
        } else {
            if (isShown()) {
                if (WindowStyle.LARGE.equals(windowStyle)) {
                    CharSequence title = shareInfo.getTitle();
                    final BaseDanmaku danmakuItem = operationLayout.getDanmakuView().createDanmaku(title);
                    DanmakuTagModel t = new DanmakuTagModel();
                    t.setMessageId(messageId);
                    t.setMessage(addMessage);
                    t.setSendUid(fromUser);
                    danmakuItem.setTag(1, t);
                    operationLayout.getDanmakuView().addDanmaku(danmakuItem);
                }
            }
        }
    }

    /**
     * Blocks parallel reward count requests. It is cleared on a parsed success with status 1 or on
     * an error; any other outcome leaves it set, and no further request is made.
     */
    public boolean rewardRequested = false;

    private void getRewardCount() {
        if (liveParams == null) {
            return;
        }
        if (rewardRequested) {
            return;
        }
        rewardRequested = true;

        ApiClients.ofUrlWithOption("https://money.example/", true).create(LiveApi.class)
                .getRewardUserList(AccountManager.getInstance().getCurrentUser().getUid(), "12", liveParams.getStreamName(), "1", "3")
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> response) {
                        if (response.isSuccess()) {
                            if (!StringUtils3.isBlank(response.data)) {
                                Result result = new Result();
                                result.setRawData(response.data);
                                DataParser.parseList(getContext(), result, TorviLin.class);
                                if (result.getStatus() == 1) {
                                    Object object = result.getData();
                                    ListData listData = (ListData) object;
                                    // The count is shown with a one-character suffix, e.g. 3
                                    // becomes "3人"; openTorviLinList strips that last character to
                                    // read the number back.
                                    CharSequence t = (listData.getAllCount() + "人");
                                    operationLayout.setRewardCount(t);
                                    rewardRequested = false;
                                }
                            }
                        } else if (response.isError()) {
                            rewardRequested = false;
                        }
                    }
                });
    }

    /**
     * setVideoProgress reposts this every second while the position is below the end.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Shows a position on the seek bar and time labels; a negative argument means the player's
     * current position. E.g. -1 at 65 000 ms of 600 000 shows 65 000 and reposts the updater in 1
     * s. At or past the end the loop stops and checkReplayState sends a finished report.
     */
    private void setVideoProgress(int seekProgress) {
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            long duration = ReplayPlayerManager.getInstance().getPlayer().getDuration();
            final long completeProgress;
            if (seekProgress >= 0) {
                completeProgress = seekProgress;
            } else {
                completeProgress = ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition();
            }
            final String remainText = TimeUtils.formatDuration(completeProgress);
            final String totalText = TimeUtils.formatDuration(duration);
            operationLayout.setDuration((int) duration).setProgress((int) completeProgress).setCurrentTimeText(remainText).setTotalTimeText(totalText);
            // Removing before each post keeps exactly one update pending.
            if (completeProgress >= duration) {
                progressHandler.removeCallbacks(progressUpdater);
                checkReplayState(true);
            } else {
                progressHandler.removeCallbacks(progressUpdater);
                progressHandler.postDelayed(progressUpdater, 1000);
            }

            // Job threshold: with 600 000 ms and ratio 0.9, reaching 540 000 ms calls
            // reportJobFinished, and later ticks call it again.
            if (completeProgress > 0 && duration > 0 && completeProgress >= duration * completionRatio) {
                reportJobFinished();
            }
        }
    }

    /**
     * On connect, the binder loads this replay's danmakus into playerController using the
     * liveParams that load set before binding.
     */
    public ServiceConnection danmakuConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            danmakuBinder = (LiveDanmakuService.DanmakuBinder) service;
            danmakuBinder.loadDanmakus(playerController, liveParams);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            danmakuBinder = null;
        }
    };

    public LiveDanmakuService.DanmakuBinder danmakuBinder;
    /**
     * Start position in ms, chosen by fetchStartTime and applied in onPrepared.
     */
    public final AtomicLong savedPosition = new AtomicLong();
    public Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // Runs 10 s after the last show and hides the controls.
            setControlsShown(false);
        }
    };

    private void playReplay() {
        playUrl(getReplayUrl());
    }

    /**
     * Null when the params or their download URL are missing, and playUrl then returns without
     * opening anything.
     */
    private String getReplayUrl() {
        return (liveParams == null || liveParams.getDownUrl() == null) ? null : liveParams.getDownUrl().getM3u8Url();
    }

    /**
     * Opens and prepares a URL asynchronously; onPrepared starts playback. A null or blank URL, or
     * a missing player, returns quietly. Exceptions are only logged, and the icon stays as it was.
     */
    private void playUrl(final String url) {
        try {
            if (url == null || url.trim().length() == 0 || !ReplayPlayerManager.getInstance().hasPlayer()) {
                return;
            }
            ReplayPlayerManager.getInstance().open(url);
            ReplayPlayerManager.getInstance().getPlayer().prepareAsync();
            ReplayPlayerManager.getInstance().setPlaying(true);
            operationLayout.setPlayIcon(R.drawable.live_replay_pause);
        } catch (Exception e) {
            Logger.log("live_tag", Log.getStackTraceString(e));
        }
    }

    /**
     * Fraction of the duration after which a job counts as finished; parseFuncConfig replaces it
     * with the signed rt value.
     */
    public double completionRatio = 0.9D;

    public Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Fires 30 s after each heartbeat response to send the next one.
            sendHeartbeat();
        }
    };

    private void refreshPlayback() {
        // Starts or continues the watch-moment loop with an unfinished report.
        this.checkReplayState(false);
    }

    /**
     * Sends the watch moment, for job replays only. The position is in whole seconds, e.g. 125 800
     * ms sends 125, while a finished report sends 0. Any response, even null, clears pending
     * reports, and an unfinished one schedules the next.
     */
    private void checkReplayState(final boolean finished) {
        if (liveParams == null) {
            return;
        }
        if (!isJob) {
            return;
        }
        if (!ReplayPlayerManager.getInstance().hasPlayer()) {
            return;
        }
        long position = !finished ? (long) Math.floor(ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition() / 1000.0) : 0L;
        ApiClients.ofUrl("https://zhibo.example/").create(LiveApi.class)
                .putWatchMoment(liveParams.getLiveId(), liveParams.getStreamName(), liveParams.getVdoid(), position, isJob ? 1 : 0)
                .observe((LifecycleOwner) getContext(), response -> {
                    if (response == null || response.isSuccess() || response.isError()) {
                        // Clearing first keeps a single pending report even when several requests
                        // overlap.
                        chatHandler.removeCallbacksAndMessages(null);
                        // 未播放完时每 30 秒上报一次观看进度
                        if (!finished) {
                            chatHandler.postDelayed(() -> refreshPlayback(), 30000L);
                        }
                    }
                });
    }

    /**
     * Clears the queued retry, the paused flag and the anchor info, and sets the header for the
     * role. A viewer's input and emoji are re-enabled after any earlier StopEvent lockout.
     */
    private void resetView() {
        mainHandler.removeCallbacks(hideStatusTask);
        paused = false;
        operationLayout.setAnchorInfo("", null, "", null);
        if (isPush) {
            chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PUSH_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
        } else {

            chatView.setHeaderStatus(LiveChatView.HeaderStatus.REPLAY_PULL_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
            chatView.getChatHeader()
                    .getInputBar()
                    .setInputForbidden(false)
                    .setEmojiForbidden(false)
                    .setInputBackground(R.drawable.bg_live_chat_input2);
        }
        statusView.setVisibility(View.GONE);
    }

    /**
     * Runs only while the manager is ready, the player is playing and pullListener is set.
     * pauseAllowed becomes false when overlay permission is granted, so a later pausePlayback
     * keeps the player running. Then onLiveTitleChanged receives the params and source id.
     */
    private void saveWatchMoment() {
        if (ReplayPlayerManager.getInstance().isReady()
                && ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().getPlayer().isPlaying() && pullListener != null) {
            pauseAllowed = !OverlayPermission.isGranted(getContext());
            pullListener.onLiveTitleChanged(liveParams, sourceId);
        }
    }

    /**
     * Saves the current position as the jump time under the live id while the player is active,
     * then stops and exits.
     */
    private void onReplayFinish() {
        if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().isActive()) {
            LiveReplayPrefs.saveJumpTime(getContext(), liveParams.getLiveId(), ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition());
        }
        stopAndExit();
    }

    /**
     * Server watch moment in ms from getLiveDetail; job replays start from it once the stored jump
     * time has expired.
     */
    public long watchMoment;

    private void getReplayStartJumpTime() {
        // The start time is fetched and playback opened only when the player is not already
        // active.
        if (!ReplayPlayerManager.getInstance().isActive()) {
            fetchStartTime();
        }
    }

    /**
     * Every outcome of this 3 s request sets savedPosition and calls playReplay. Non-job replays
     * use the server start time, and a failed request leaves savedPosition as it was. Job replays
     * use the stored jump time, or watchMoment once that has expired.
     */
    private void fetchStartTime() {
        if (liveParams == null) {
            return;
        }
        ApiClients.builder()
                .timeout(3000L)
                .baseUrl("https://live-api.example/")
                .create(LiveApi.class)
                .selectLiveReplayTime(liveParams.getStreamName())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> response) {
                        if (response == null) {
                            if (isJob) {
                                long lastPosition = LiveReplayPrefs.getJumpTime(getContext(), liveParams.getLiveId());
                                if (LiveReplayPrefs.isInsertTimeExpired(getContext(), liveParams.getLiveId())) {
                                    savedPosition.set(watchMoment); // 返回的毫秒值
                                } else {
                                    savedPosition.set(lastPosition);
                                }
                            }
                            playReplay();
                            return;
                        }
                        if (response.isSuccess()) {
                            long position = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(response.data);
                                // videoStartTime is in seconds, e.g. 30 gives 30 000 ms. A JSON
                                // failure keeps 0, and the finally block still starts playback.
                                position = (Integer) jsonObject.get("videoStartTime") * 1000L;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // 起始时间与上次观看进度取较大者
                                if (!isJob) {
                                    savedPosition.set(position);
                                } else {
                                    long lastPosition = LiveReplayPrefs.getJumpTime(getContext(), liveParams.getLiveId());
                                    if (LiveReplayPrefs.isInsertTimeExpired(getContext(), liveParams.getLiveId())) {
                                        savedPosition.set(Math.max(watchMoment, position)); // 返回的毫秒值
                                    } else {
                                        // E.g. a start of 30 000 and a stored 120 000 resume at
                                        // 120 000.
                                        savedPosition.set(Math.max(lastPosition, position));
                                    }
                                }
                                playReplay();
                            }
                        } else if (response.isError()) { // 访问失败
                            if (isJob) {
                                long lastPosition = LiveReplayPrefs.getJumpTime(getContext(), liveParams.getLiveId());
                                if (LiveReplayPrefs.isInsertTimeExpired(getContext(), liveParams.getLiveId())) {
                                    savedPosition.set(watchMoment); // 返回的毫秒值
                                } else {
                                    savedPosition.set(lastPosition);
                                }
                            }
                            playReplay();
                        }
                    }
                });
    }

    private void updateProgress() {
        // -1 tells setVideoProgress to read the player's current position.
        this.setVideoProgress(-1);
    }

    /**
     * Skipped for guests and before load. The flag is "0" until the first successful heartbeat and
     * "1" after it. Success or error clears timerHandler and queues the next call in 30 s, so one
     * heartbeat stays pending.
     */
    private void sendHeartbeat() {
        if (liveParams != null && !AccountManager.getInstance().isGuest()) {
            ApiClients.ofUrl("https://live-api.example/").create(LiveApi.class)
                    .updateOnlineCount(liveParams.getStreamName(),
                            liveParams.getVdoid(),
                            AccountManager.getInstance().getCurrentUser().getPuid(),
                            StringUtils3.isEmpty(AccountManager.getInstance().getCurrentUser().getPic()) ? "" : AccountManager.getInstance().getCurrentUser().getPic(),
                            StringUtils3.isEmpty(AccountManager.getInstance().getCurrentUser().getName()) ? "" : AccountManager.getInstance().getCurrentUser().getName(),
                            ReplayPlayerManager.getInstance().isFirstHeartbeat() ? "0" : "1",
                            StringUtils3.isEmpty(liveParams.getCourseId()) ? "" : liveParams.getCourseId(),
                            !StringUtils3.isEmpty(liveParams.getFunconfig()) ? liveParams.getFunconfig() : "")
                    .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<String> resource2) {
                            if (resource2.isSuccess()) {
                                ReplayPlayerManager.getInstance().setFirstHeartbeat(false);
                                timerHandler.removeCallbacksAndMessages(null);
                                timerHandler.postDelayed(heartbeatTask, 30000);
                            } else if (resource2.isError()) {
                                timerHandler.removeCallbacksAndMessages(null);
                                timerHandler.postDelayed(heartbeatTask, 30000);
                            }
                        }
                    });
        }
    }

    /**
     * Retry after an error. While active and not paused, it reloads the current source when the
     * manager is ready and reopens it otherwise. If the player is paused or inactive, it only
     * hides the status view.
     */
    public Runnable hideStatusTask = new Runnable() {
        @Override
        public void run() {
            if (ReplayPlayerManager.getInstance().isActive() && !paused) {
                try {
                    if (ReplayPlayerManager.getInstance().hasPlayer()) {
                        if (ReplayPlayerManager.getInstance().isReady()) {
                            ReplayPlayerManager.getInstance().getPlayer().reload(ReplayPlayerManager.getInstance().getPlayer().getDataSource(), false);
                        } else {
                            playUrl(ReplayPlayerManager.getInstance().getPlayer().getDataSource());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                statusView.setVisibility(GONE);
            }
        }
    };

    /**
     * Opens the reward page for the id "live" plus the live id, e.g. 42 gives live42. Guests and
     * unloaded views do nothing.
     */
    private void onRewardClick() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (liveParams == null) {
            return;
        }
        // Without a live id in the params, the id comes from a fresh detail request; failures
        // there open nothing.
        if (StringUtils3.isEmpty(liveParams.getLiveId())) {
            ApiClients.ofUrl("https://live-api.example/").create(LiveApi.class)
                    .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                    .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<String> response) {
                            if (response.isSuccess()) {
                                try {
                                    int liveId = new JSONObject(response.data).getInt("liveId");
                                    openRewardPage("live" + liveId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            openRewardPage("live" + liveParams.getLiveId());
        }
    }

    /**
     * Opens the reward list for this stream. The count extra is the shown reward text without its
     * last character, e.g. "3人" gives 3, so it relies on the format set in getRewardCount.
     */
    private void openTorviLinList() {
        Intent intent = new Intent(getContext(), TorviLinListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("byUid", null);
        bundle.putString("byPuid", AccountManager.getInstance().getCurrentUser().getPuid());
        bundle.putInt("category", 12);
        bundle.putString("sid", liveParams.getStreamName());
        bundle.putInt("torviLinCount", Integer.valueOf(operationLayout.getRewardCountText()
                .subSequence(0, operationLayout.getRewardCountText().length() - 1).toString()));
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * Opens the web viewer with a reward form. The LinkedHashMap keeps the fields in insertion
     * order, and res carries the TorviLinParam as JSON. Any exception is printed, and no page
     * opens.
     */
    private void openRewardPage(final String streamname) {
        try {
            TorviLinParam param = new TorviLinParam();
            param.setAppid("1");
            param.setName(liveParams.getViewerName());
            param.setDiscription(getContext().getString(R.string.live_reward));
            param.setStype("8");
            param.setSid(liveParams.getStreamName());
            param.setLiveInfo(liveParams);
            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            WebViewerParams vp = new WebViewerParams();
            vp.setTitle(getContext().getString(R.string.common_reward));
            vp.setUrl(ApiUrls2.getRewardUrl());
            vp.setUseClientTool(2);
            HashMap<String, String> postFields = new LinkedHashMap<>();
            postFields.put("category", "12");
            postFields.put("puid", getSourcePuid(liveParams));
            postFields.put("sid", streamname);
            postFields.put("res", JsonParser.getInstance().toJson(param));
            vp.setPostFields(postFields);
            intent.putExtra("webViewerParams", vp);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAndExit() {
        // Stops playback, resets the view and stops the heartbeat. When pullListener is set, the
        // manager is marked as exiting and onLiveStateChanged is sent.
        stopPlayback();
        resetView();
        timerHandler.removeCallbacks(heartbeatTask);
        if (pullListener != null) {
            ReplayPlayerManager.getInstance().setExiting(true);
            pullListener.onLiveStateChanged(liveParams);
        }
    }

    private void stopPlayback() {
        // Clears the playing and prepared flags, stops the player, lets the screen sleep again and
        // shows the start icon.
        ReplayPlayerManager.getInstance().setPlaying(false);
        ReplayPlayerManager.getInstance().setPrepared(false);
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            ReplayPlayerManager.getInstance().getPlayer().stop();
        }
        setKeepScreenOn(false);
        operationLayout.setPlayIcon(R.drawable.live_replay_start);
    }

    public void pausePlayback() {
        // Pauses only when allowed and active; the start icon, heartbeat stop and danmaku pause
        // happen in every case.
        if (pauseAllowed && ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().isActive()) {
            ReplayPlayerManager.getInstance().getPlayer().pause();
            paused = true;
        }
        operationLayout.setPlayIcon(R.drawable.live_replay_start);
        timerHandler.removeCallbacksAndMessages(null);
        operationLayout.getDanmakuView().pauseDanmaku();
    }

    public void resumePlayback() {
        // Does nothing while the manager holds the player. Otherwise it starts an active player,
        // restores the pause icon and danmaku, and restarts the heartbeat loop.
        if (ReplayPlayerManager.getInstance().isHeld()) {
            return;
        }
        if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().isActive()) {
            ReplayPlayerManager.getInstance().getPlayer().start();
            paused = false;
        }
        operationLayout.setPlayIcon(R.drawable.live_replay_pause);
        operationLayout.getDanmakuView().resumeDanmaku();
        sendHeartbeat();
    }

    /**
     * Three cases: an inactive player reopens its data source; a paused one clears completion and
     * resumes, with seeking deciding between a rewind and a progress refresh; a playing one is
     * marked completed and paused.
     */
    private void togglePlay() {
        if (!ReplayPlayerManager.getInstance().isActive()) {
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                playUrl(ReplayPlayerManager.getInstance().getPlayer().getDataSource());
            }
        } else if (paused) {
            ReplayPlayerManager.getInstance().setCompleted(false);
            if (seeking) {
                // 已播放到结尾时从头开始播放
                seeking = false;
                if (ReplayPlayerManager.getInstance().hasPlayer()) {
                    ReplayPlayerManager.getInstance().getPlayer().seekTo(0L, true);
                }
                setVideoProgress(0);
            } else {
                updateProgress();
            }
            resumePlayback();
        } else {
            ReplayPlayerManager.getInstance().setCompleted(true);
            pausePlayback();
        }
    }

    private void playPraiseAnimation() {
        // Pulses the praise button from 1.0 to 1.1 scale over 300 ms and posts a ReloadEvent.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        operationLayout.startPraiseAnimation(anim);
        EventBus.getDefault().post(new ReloadEvent());
    }

    /**
     * In large mode a landscape video only updates pullListener, while a portrait one also returns
     * to normal. In normal mode a ready, active replay goes to onLiveTitleChanged after
     * pauseAllowed is set from overlay permission; anything else finishes the replay.
     */
    private void handleBack() {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            if (ReplayPlayerManager.getInstance().getVideoWidth() > ReplayPlayerManager.getInstance().getVideoHeight()) {
                if (pullListener != null) {
                    pullListener.onControlsChanged(true, false, false, false);
                }
            } else {
                if (pullListener != null) {
                    pullListener.onControlsChanged(true, false, false, false);
                }
                setWindowStyle(WindowStyle.NORMAL);
            }
        } else if (ReplayPlayerManager.getInstance().isReady() && ReplayPlayerManager.getInstance().isActive()) {
            if (pullListener != null) {
                pauseAllowed = !OverlayPermission.isGranted(getContext());
                pullListener.onLiveTitleChanged(liveParams, sourceId);
            }
        } else {
            onReplayFinish();
        }
    }

    public boolean handleBackPressed() {
        // Back presses are always reported as handled.
        handleBack();
        return true;
    }

    public void finishReplay() {
        onReplayFinish();
    }

    /**
     * Tears down in order: unbind the service, release danmaku, clear all four handlers, detach
     * the listener, release the player if the manager allows, and clear the note callback.
     */
    public void release() {
        if (danmakuServiceBound) {
            getContext().unbindService(danmakuConnection);
            danmakuServiceBound = false;
        }
        operationLayout.getDanmakuView().releaseDanmaku();
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        chatHandler.removeCallbacksAndMessages(null);
        ReplayPlayerManager.getInstance().removeListener(playerListener);
        if (ReplayPlayerManager.getInstance().isReleasable()) {
            ReplayPlayerManager.getInstance().release();
        }
        NoteLauncher.clearCallback();
    }

    public void enterLargeWindow() {
        // Any open settings dialog is dismissed before the switch, and pullListener receives the
        // new size afterwards.
        if (playerDialog != null) {
            playerDialog.dismissDialog();
        }
        enterLargeScreen();
        if (pullListener != null) {
            pullListener.onWindowChanged(liveParams, windowStyle,
                    playerContent.getWidth(), playerContent.getHeight());
        }
    }

    public void enterNormalWindow() {
        if (playerDialog != null) {
            playerDialog.dismissDialog();
        }
        enterNormalScreen();
    }

    private void switchWindowStyle() {
        toggleWindowStyle();
    }

    /**
     * Guests cannot forward. Otherwise the same permission rule as the profile action applies:
     * forward and save when permission is granted, forward directly while the floating view
     * setting is off, or else request permission.
     */
    private void forwardLive() {
        if (!AccountManager.getInstance().isGuest()) {
            if (OverlayPermission.isGranted(getContext())) {
                forwardAttachment();
                saveWatchMoment();
            } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
                forwardAttachment();
            } else {
                OverlayPermission.request(getContext(), new OverlayPermission.OverlayCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        LiveLauncher.setFloatViewOpen(getContext(), false);
                    }
                });
            }
        }
    }

    /**
     * Like shareLive but with a screenshot; neither share checks for guests.
     */
    private void shareLiveWithScreenshot() {
        if (OverlayPermission.isGranted(getContext())) {
            sendLiveShare(true);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            sendLiveShare(true);
        } else {
            OverlayPermission.request(getContext(), new OverlayPermission.OverlayCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    LiveLauncher.setFloatViewOpen(getContext(), false);
                }
            });
        }
    }

    private void shareLive() {
        if (OverlayPermission.isGranted(getContext())) {
            sendLiveShare(false);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            sendLiveShare(false);
        } else {
            OverlayPermission.request(getContext(), new OverlayPermission.OverlayCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    LiveLauncher.setFloatViewOpen(getContext(), false);
                }
            });
        }
    }

    private void forwardAttachment() {
        // Wraps the params and source id as a chat attachment and opens the forward flow.
        Attachment attachment = AttachmentFactory.liveParamsAttachment(liveParams, sourceId);
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(attachment);
        AttachmentFactory.forward(getContext(), data);
    }

    /**
     * Builds the settings dialog from the current speed and danmaku state. Landscape uses half the
     * width plus 35 dp with -1 for the height, e.g. 2340 px at 3x gives 1275 px. Portrait uses the
     * strip height, plus 25 dp in large mode. Opening it hides the controls.
     */
    private void showSettingDialog() {
        LiveDialogParams dialogParams = new LiveDialogParams();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        boolean landscape;
        if (widthPixels > outMetrics.heightPixels) {
            landscape = true;
        } else {
            landscape = false;
        }
        dialogParams.setLandscape(landscape);
        dialogParams.setWindowStyle(windowStyle);
        dialogParams.setLiveType(LiveType.REPLAY);
        dialogParams.setSpeed(ReplayPlayerManager.getInstance().getSpeed());
        dialogParams.setDanmakuEnabled(ReplayPlayerManager.getInstance().isDanmakuEnabled());
        dialogParams.setSize(landscape ? new int[]{widthPixels / 2 + DisplayUtils.dp2px(getContext(), 35f), -1}
                : WindowStyle.NORMAL == windowStyle ? new int[]{-1, portraitHeight}
                : new int[]{-1, portraitHeight + DisplayUtils.dp2px(getContext(), 25f)});
        playerDialog = new LiveReplayDialog(getContext(), dialogParams, new StreamCallbackAdapter() {
            @Override
            public void onStateChanged(boolean enabled) {
                super.onStateChanged(enabled);
                // The danmaku toggle is stored on the manager so that enterLargeScreen restores
                // it.
                ReplayPlayerManager.getInstance().setDanmakuEnabled(enabled);
                if (enabled) {
                    operationLayout.getDanmakuView().showDanmaku();
                } else {
                    operationLayout.getDanmakuView().hideDanmaku();
                }
            }

            @Override
            public void onClose() {
                super.onClose();
                if (playerDialog != null) {
                    playerDialog.dismissDialog();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (playerDialog != null) {
                    playerDialog.dismissDialog();
                }
                // Reports the whole live with its live id as the source.
                openReport(true, liveParams.getLiveId());
            }

            @Override
            public void onMessage(String speed) {
                super.onMessage(speed);
                if (ReplayPlayerManager.getInstance().hasPlayer()) {
                    // The speed string is stored and also parsed as a float, e.g. "1.5".
                    ReplayPlayerManager.getInstance().setSpeed(speed);
                    ReplayPlayerManager.getInstance().getPlayer().setSpeed(Float.parseFloat(speed));
                }
            }
        });
        playerDialog.showDialog();
        setControlsShown(false);
    }

    /**
     * Runs for job replays until the manager records success. A jobFinishedUrl in the function
     * config is requested, and only a successful response marks the job finished. JobFinishedEvent
     * is posted on each such call, even without a URL.
     */
    private void reportJobFinished() {
        if (!isJob) {
            return;
        }
        if (!ReplayPlayerManager.getInstance().isJobFinished()) {
            if (liveParams == null) {
                return;
            }
            String funconfig = liveParams.getFunconfig();
            if (!StringUtils3.isBlank(funconfig)) {
                try {
                    String jobFinishedUrl = new JSONObject(funconfig).optString("jobFinishedUrl");
                    if (!StringUtils3.isBlank(jobFinishedUrl)) {
                        ApiClients.ofUrl(ServerUrls.JOB_SERVER).create(LiveApi.class).fetchUrlBody(jobFinishedUrl)
                                .enqueue(new retrofit2.Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                        if (!response.isSuccessful()) {
                                            ReplayPlayerManager.getInstance().setJobFinished(false);
                                        } else {
                                            ReplayPlayerManager.getInstance().setJobFinished(true);
                                        }
                                    }

                                    @Override
                                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                                        ReplayPlayerManager.getInstance().setJobFinished(false);
                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ReplayPlayerManager.getInstance().setJobFinished(false);
                }
            }
            EventBus.getDefault().post(new JobFinishedEvent(liveParams));
        }
    }

    private void showDeletedDialog() {
        // Stops playback and clears the main, timer and progress handlers before showing the
        // dialog. The dialog cannot be cancelled, so OK is the only way out, and it reports the
        // exit to pullListener.
        stopPlayback();
        resetView();
        mainHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleRes(R.string.live_tip);
        dialog.setMessageRes(R.string.live_deleted);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (pullListener != null) {
                    ReplayPlayerManager.getInstance().setExiting(true);
                    pullListener.onLiveStateChanged(liveParams);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onFinished() {
        // After a note launch finishes, saves the watch moment only when overlay permission is
        // granted.
        if (OverlayPermission.isGranted(getContext())) {
            saveWatchMoment();
        }
    }

    /**
     * Starts the report screen for the current user. A String source is reported as a live with
     * that id; a danmaku with a tag model sends its message id plus message JSON. Any other object
     * sends only uid, puid and type.
     */
    private <T> void openReport(boolean isLive, T object) {
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        Bundle args = new Bundle();
        args.putString("uid", AccountManager.getInstance().getCurrentUser().getUid());
        args.putString("puid", AccountManager.getInstance().getCurrentUser().getPuid());
        args.putString("type", isLive ? "live" : "danmaku");
        if (object instanceof String) {
            args.putString("sourceIdstr", String.valueOf(object));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("liveParams", new JSONObject(JsonParser.getInstance().toJson(liveParams)));
                String jsonParams = jsonObject.toString();
                args.putString("sourceContent", jsonParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (object instanceof BaseDanmaku) {
            Object danmakuTag = ((BaseDanmaku) object).getTag(1);
            if (danmakuTag instanceof DanmakuTagModel) {
                DanmakuTagModel danmakuTagModel = (DanmakuTagModel) danmakuTag;
                args.putString("sourceIdstr", danmakuTagModel.getMessageId());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("liveParams", new JSONObject(JsonParser.getInstance().toJson(liveParams)));
                    jsonObject.putOpt("message", buildMessageJson(danmakuTagModel));
                    String jsonParams = jsonObject.toString();
                    args.putString("sourceContent", jsonParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        intent.putExtra("args", args);
        getContext().startActivity(intent);
    }

    /**
     * Copies the sender and id. The text is the part after a full-width colon when the message
     * splits into exactly two parts, e.g. "name：hi" gives "hi". A null message gives an empty
     * string, and other text gets no message key.
     */
    private JSONObject buildMessageJson(DanmakuTagModel danmakuTagModel) {
        JSONObject messageJson = null;
        try {
            messageJson = new JSONObject();
            messageJson.put("sendUid", danmakuTagModel.getSendUid());
            messageJson.put("messageId", danmakuTagModel.getMessageId());
            if (danmakuTagModel.getMessage() != null) {
                String[] messages = danmakuTagModel.getMessage().toString().split("：");
                if (messages.length == 2) {
                    messageJson.put("message", messages[1]);
                }
            } else {
                messageJson.put("message", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageJson;
    }

}
