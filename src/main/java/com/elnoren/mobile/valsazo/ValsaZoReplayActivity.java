/*
 * Plays a recorded class replay through a shared KSYMediaPlayer, reached through
 * ReplayPlayerManager and drawn on a TextureView, next to two WebViews: a document page and a
 * whiteboard page that is fed the playback position. onCreate builds the views and reads
 * LiveParams and its funconfig JSON. Playback starts once camera permission is granted, and server
 * requests load the whiteboard address, then the watch moment, then the resume position. A
 * one-second ticker pushes progress to the controls and the whiteboard and, in job mode, reports
 * completion once the position passes finishRatio of the duration; separate 30-second loops send
 * heartbeats and upload the watch position. Orientation callbacks and the swap action move the
 * video and the document between the main container and a draggable floating box, while network
 * changes, player errors and pause/resume all go through pausePlayback and resumePlayback.
 */
package com.elnoren.mobile.valsazo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import app.network.ApiClients;
import app.permission.request.PermissionRequester;
import app.speech.ScreenUtils;
import app.util2.Md5Utils;
import app.live.player.ReplayPlayerManager;
import useragent.UserAgentHelper;
import app.valsazo.ui.TimeFormatUtils;
import app.valsazo.ui.LiveWebCallback;
import app.valsazo.ui.LiveJsBridge;
import app.valsazo.ui.ReplayTimeStore;
import app.web.view.ReportingWebViewClient;
import app.net.http2.StatusBarUtil;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import course.api.LiveApi;
import app.forward.AttachmentFactory;
import app.course.chapter.url.LiveParamsHolder;
import app.misavio.ServerUrls;
import app.zendalin.hook.WebHookManager;
import json.JsonParser;

import java.io.IOException;
import java.net.URL;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课堂回放页面（KSYMediaPlayer）
 */
public class ValsaZoReplayActivity extends RkBaseLiveActivity implements LiveWebCallback, RkReplayOperationLayout.OperationListener, RkToastLayout.ToastActionListener {

    /**
     * The starting 600 is replaced in initScreenMetrics by a 16:9 height from the screen width.
     * For example, a 1080 px wide screen gives (int) 607.5 = 607. The document root and the
     * floating-box drag bounds are sized from this value.
     */
    public int videoHeight = 600;

    // 直播参数
    public LiveParams liveParams;
    // 直播标题
    public String title;
    /**
     * The three screen metrics are read once, in portrait, by initScreenMetrics. enterLargeWindow
     * swaps width and height in local variables instead of reading them again.
     */
    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;

    // 窗口样式
    public RkWindowStyle windowStyle = RkWindowStyle.NORMAL;

    // 根布局（文档和白板共用）
    public RelativeLayout docRootLayout;
    // 文档容器（支持文档和视频互换）
    public RelativeLayout docContainer;
    // 文档webview
    public WebView docWebView;
    // 白板地址
    public String viewerUrl = "";
    // 聊天容器
    public RelativeLayout chatContainer;
    // 白板webview
    public WebView viewerWebView;
    // 加载进度条
    public ProgressBar loadingBar;
    // 操作容器
    public RkReplayOperationLayout operationLayout;
    // 弹屏
    public RkToastLayout toastLayout;
    // 权限请求
    public PermissionRequester permissionRequester;

    // 播放器相关
    // 播放器资源
    public TextureView textureView;
    /**
     * The Surface is built once from the TextureView's SurfaceTexture and is released and set to
     * null when the texture is destroyed. resetPlayerSource hands it back to the player after a
     * reset.
     */
    public Surface surface;

    /**
     * The floating, draggable box. Its content layout holds whichever of textureView and
     * docWebView is not in docContainer, and every swap assumes each container has its single
     * child at index 0.
     */
    public RkDragContainer dragContainer;
    /**
     * A single listener instance is kept so that onDestroy can remove the same object it
     * registered with the shared player manager.
     */
    public final PlayerListener playerListener = new PlayerListener();

    // 是否为作业模式：作业模式进度拉条禁用，播放完成后上报作业完成
    public boolean isJob;
    /**
     * Default completion ratio. It is replaced by funconfig's rt only when the livesetenc check
     * passes. With a 600000 ms video and 0.9, completion is reported from 540000 ms onward.
     */
    public double finishRatio = 0.9;

    // JS 桥
    public final LiveJsBridge jsBridge = new LiveJsBridge();

    // 进度更新
    public final Handler progressHandler = new Handler();
    /**
     * The same Runnable instance is reused so that removeCallbacks in updateProgress and
     * stopProgressTicks can cancel whichever tick is pending.
     */
    public final ProgressTicker progressTicker = new ProgressTicker();
    // 心跳
    public final Handler heartbeatHandler = new Handler();
    /**
     * sendHeartbeat's response callback reposts this task every 30 seconds. setPortraitLock
     * cancels it by clearing every callback on heartbeatHandler.
     */
    public Runnable heartbeatTask = () -> sendHeartbeat();

    /**
     * Resume target in milliseconds, chosen by loadSeekPosition from the server start time, the
     * locally saved jump time or watchMoment.
     */
    public long seekPosition;

    // 观看进度上报
    public final Handler reportHandler = new Handler();

    // 观看时刻
    public long watchMoment;
    // 当前播放位置
    public long playbackPosition;

    // 延时执行
    public final Handler delayHandler = new Handler();
    /**
     * Set only in handleBackPress before stopping. When the end of the video is reached
     * afterwards, pausePlayback then skips notifyJobFinished.
     */
    public boolean closedByUser;// 是否由用户关闭
    // 网络是否可用（为 false 时准备完成后不自动播放）
    public boolean networkOk = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the replay is open; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_replay);
        initViews();
    }

    /**
     * The order matters. readIntentParams sets title and videoHeight, which initViewGroups uses;
     * bindListeners needs the views to exist; the player must be initialised before the permission
     * callback in setLandscapeLock calls playUrl, which does nothing without a player.
     */
    private void initViews() {
        readIntentParams();
        initViewGroups();
        bindListeners();
        registerPlayerListeners();
        setLandscapeLock();
        loadViewerUrl();
        loadWatchMoment();

        // Starts the 30-second watch-position upload loop. It returns at once unless job mode is
        // on and liveParams is present.
        reportProgressOnce();
    }

    /**
     * liveParams comes from the launching intent under "live_params". viewerUrl is still empty at
     * this point, so the copy made here is refreshed later in onShareClicked.
     */
    private void readIntentParams() {
        liveParams = getIntent().getParcelableExtra("live_params");
        if (!isLiveParamsMissing()) {
            liveParams.setViewerUrl(viewerUrl);
        }
        title = getIntent().getStringExtra("title");
        // Runs before any view is built, so isJob is already known when the seek-bar touch blocker
        // and the drag handlers read it.
        parseFunConfig();

        permissionRequester = new PermissionRequester(this);

        initScreenMetrics();
    }

    /**
     * Reads the optional funconfig JSON. An empty or absent string leaves finishRatio at 0.9 and
     * isJob false.
     */
    private void parseFunConfig() {
        // 解析funconfig：校验livesetenc，解析rt、isjob
        String funconfig = liveParams.getFunconfig();
        if (TextUtils.isEmpty(funconfig)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(funconfig);
            String userId = config.optString("userId");
            String classId = config.optString("classId");
            String courseId = config.optString("courseId");
            String rt = config.optString("rt");
            String jobId = config.optString("jobId");
            String enc = config.optString("livesetenc");
            // The check value is the MD5 of userId, classId, courseId, rt and jobId joined by
            // underscores, followed by a fixed suffix. It must equal livesetenc for rt to be
            // accepted.
            String check = Md5Utils.md5(userId + "_" + classId + "_" + courseId + "_" + rt + "_" + jobId + "_LIVESET_SALT_PLACEHOLDER");
            // A non-numeric rt throws NumberFormatException here, which also skips the isjob line
            // below, so isJob stays false.
            if (TextUtils.equals(enc, check) && !TextUtils.isEmpty(rt)) {
                finishRatio = Double.parseDouble(rt);
            }
            // isjob is read whether or not the signature matched. A missing key defaults to
            // "false", and only a case-insensitive "true" turns job mode on.
            isJob = Boolean.parseBoolean(config.optString("isjob", "false"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the status bar height and screen size in pixels; the drag bounds later subtract the
     * status bar height from the screen height.
     */
    private void initScreenMetrics() {
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        screenWidth = ScreenUtils.getScreenWidthPixels(this);
        screenHeight = ScreenUtils.getScreenHeightPixels(this);
        videoHeight = (int) (screenWidth * 9f / 16f);

    }

    /**
     * initPlayer must come before addListener and before any hasPlayer check elsewhere, or
     * playUrl, pausePlayback and resumePlayback skip the player.
     */
    private void registerPlayerListeners() {
        ReplayPlayerManager.getInstance().initPlayer(this);
        ReplayPlayerManager.getInstance().addListener(playerListener);
    }

    /**
     * Builds the document, controls, toast, whiteboard and video views. The toast starts hidden
     * and the controls visible; share and more menus are turned off.
     */
    private void initViewGroups() {
        docRootLayout = findViewById(R.id.rlo_doc);
        docContainer = findViewById(R.id.doc_container);
        initDocLayout();

        loadingBar = findViewById(R.id.pb_loading);
        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout.setTitleText((CharSequence) title).setShowMoreMenu(false).setShowShareMenu(false);
        toastLayout = findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);
        initViewerWebView();
        initTextureView();
    }

    /**
     * Wires the JS bridge, the control callbacks, the surface lifecycle and the floating-box swap
     * action; it needs textureView and dragContainer created by initViewGroups first.
     */
    private void bindListeners() {
        jsBridge.bind(this, getWeakHandler());

        operationLayout.setSeekBarTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the seek bar cannot be dragged in job
                // mode; false lets normal seeking through.
                return isJob;
            }
        });

        operationLayout.setOperationListener(this);

        toastLayout.setToastActionListener(this);

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The surface is created only the first time. If the player already exists it is
                // attached at once with scaling mode 2, the same mode applied on prepare and on
                // size change.
                if (surface == null) {
                    surface = new Surface(surfaceTexture);

                    if (ReplayPlayerManager.getInstance().hasPlayer()) {
                        ReplayPlayerManager.getInstance().getPlayer().setSurface(surface);
                        ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Scaling mode is applied again on resize only while the video is playing.
                if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().getPlayer().isPlaying()) {
                    ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is detached before the Surface is released, so it never renders into
                // a released surface; returning true lets the TextureView release the
                // SurfaceTexture itself.
                if (ReplayPlayerManager.getInstance().hasPlayer()) {
                    ReplayPlayerManager.getInstance().getPlayer().setSurface(null);
                }
                if (ValsaZoReplayActivity.this.surface != null) {
                    ValsaZoReplayActivity.this.surface.release();
                    ValsaZoReplayActivity.this.surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // A swap requested from the floating box exchanges the video and document views through
        // setReverseLandscapeLock.
        dragContainer.setSwitchAction(new Runnable() {
            @Override
            public void run() {
                setReverseLandscapeLock();
            }
        });
    }

    /**
     * The document WebView fills docContainer, while the root that holds it is sized to full width
     * by videoHeight, the 16:9 band at the top in portrait.
     */
    private void initDocLayout() {
        initDocWebView();
        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        docContainer.addView(docWebView, childParams);
        RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
        docRootLayout.setLayoutParams(docParams);
    }

    private void initDocWebView() {
        // Built with the application context rather than the activity; releaseDocWebView detaches
        // and destroys it in onDestroy.
        docWebView = new WebView(getApplicationContext());
        docWebView.getSettings().setJavaScriptEnabled(true);
        docWebView.getSettings().setSavePassword(false);
        docWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        docWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        docWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            docWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        docWebView.setWebViewClient(new ReportingWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The document page cancels every SSL error, in debug and release builds alike.
                handler.cancel();
            }
        });
        // The same jsBridge object is exposed as "bridge" to both the document page and the
        // whiteboard page.
        docWebView.addJavascriptInterface(jsBridge, "bridge");
    }

    /**
     * The video starts inside the floating box. The box is kept invisible for 300 ms so that it
     * has a measured width and height before its drag bounds are computed from them.
     */
    private void initTextureView() {
        dragContainer = findViewById(R.id.video_container);
        textureView = new TextureView(this);
        dragContainer.getContentLayout().addView(textureView);
        dragContainer.setVisibility(View.INVISIBLE);
        delayHandler.postDelayed(() -> {
            // Worked example for a 1080x2340 screen, an 80 px status bar, videoHeight 607 and a
            // 360x200 box: the arguments are 720, 607, 0 and 2340-80-607-200 = 1453.
            dragContainer.setDragBounds(screenWidth - dragContainer.getWidth(), videoHeight, 0, screenHeight - statusBarHeight - videoHeight - dragContainer.getHeight());
            dragContainer.setVisibility(View.VISIBLE);
        }, 300);
    }

    private void updateProgress() {
        // Any pending tick is removed first, so only one tick is ever queued however often
        // updateProgress is called.
        progressHandler.removeCallbacks(progressTicker);
// 已播放到结尾时按暂停处理
        if (ReplayPlayerManager.getInstance().isPrepared() && ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().getPlayer().getDuration() > 0 && ReplayPlayerManager.getInstance().getPlayer().getDuration() - ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition() < 500) {
            pausePlayback();
            return;
        }
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            long position = ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition();
            long duration = ReplayPlayerManager.getInstance().getPlayer().getDuration();
            // Both values must be positive, which skips updates before the media is prepared or
            // while the duration is unknown.
            if (position > 0 && duration > 0) {
                playbackPosition = position;
                operationLayout.setProgress(position).setDuration(duration);

// 同步白板
                if (viewerWebView != null) {
                    // The whiteboard receives whole seconds through integer division; for example,
                    // 125400 ms of 600000 ms is sent as '125' and '600'.
                    viewerWebView.loadUrl("javascript:onPlaybackTurnseqCallback('" + position / 1000 + "', '" + duration / 1000 + "')");
                }

// 达到完成比例后上报
                if (position >= duration * finishRatio) {
                    notifyJobFinished();
                }
            }
        }
        // Reschedules itself every second until stopProgressTicks or the end-of-video branch stops
        // it.
        progressHandler.postDelayed(progressTicker, 1000);
    }

    private void stopProgressTicks() {
        progressHandler.removeCallbacks(progressTicker);
    }

    /**
     * With no liveParams or no logged-in user, nothing is sent and the 30-second loop is never
     * scheduled.
     */
    private void sendHeartbeat() {
        if (isLiveParamsMissing() || AccountManager.getInstance().isNotLoggedIn()) {
            return;
        }
        // Blank picture, name, course id and funconfig are sent as empty strings. The reload flag
        // is sent as "0" while isReloading is true, which onPrepared sets, and "1" otherwise.
        ApiClients.createRequest("https://replay.example/").create(LiveApi.class).updateOnlineCount(liveParams.getStreamName(), liveParams.getVdoid(), AccountManager.getInstance().getAccount().getPuid(), StringUtils3.isBlank(AccountManager.getInstance().getAccount().getPic()) ? "" : AccountManager.getInstance().getAccount().getPic(), StringUtils3.isBlank(AccountManager.getInstance().getAccount().getName()) ? "" : AccountManager.getInstance().getAccount().getName(), ReplayPlayerManager.getInstance().isReloading() ? "0" : "1", StringUtils3.isBlank(liveParams.getCourseId()) ? "" : liveParams.getCourseId(), !StringUtils3.isBlank(liveParams.getFunconfig()) ? liveParams.getFunconfig() : "").observe(this, response -> {
            // Success also clears the first-heartbeat flag. Both branches clear the handler before
            // posting, so only one heartbeat is pending; a response that is neither success nor
            // error ends the loop.
            if (response.isSuccess()) {
                ReplayPlayerManager.getInstance().setFirstHeartbeat(false);
                heartbeatHandler.removeCallbacksAndMessages(null);
                heartbeatHandler.postDelayed(heartbeatTask, 30 * 1000);
            } else if (response.isError()) {
                heartbeatHandler.removeCallbacksAndMessages(null);
                heartbeatHandler.postDelayed(heartbeatTask, 30 * 1000);
            }
        });
    }

    /**
     * 通知作业完成（调用完成接口）
     * <p>若 funconfig 中有 jobFinishedUrl 则请求该地址，并记录上报结果。
     */
    private void notifyJobFinished() {
        // Only job mode reports, only once per recorded success, and only with liveParams present.
        if (!isJob) {
            return;
        }

        if (ReplayPlayerManager.getInstance().isJobReported()) {
            return;
        }

        if (isLiveParamsMissing()) {
            return;
        }
        String funconfig = liveParams.getFunconfig();
        // With no funconfig there is no completion address, but the LiveParamsHolder event is
        // still posted.
        if (StringUtils3.isEmpty(funconfig)) {
            EventBus.getDefault().post(new LiveParamsHolder(liveParams));
            return;
        }
        try {
            JSONObject json = new JSONObject(funconfig);
            String jobFinishedUrl = json.optString("jobFinishedUrl");
            if (!StringUtils3.isEmpty(jobFinishedUrl)) {
                // isJobReported becomes true only when the request succeeds. A non-2xx response or
                // a network failure sets it false, so a later tick or completion calls again.
                ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(LiveApi.class).fetchUrlBody(jobFinishedUrl).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            ReplayPlayerManager.getInstance().setJobReported(false);
                            return;
                        }
                        ReplayPlayerManager.getInstance().setJobReported(true);

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ReplayPlayerManager.getInstance().setJobReported(false);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed funconfig marks the job as not reported, and execution still falls
            // through to the event post below.
            ReplayPlayerManager.getInstance().setJobReported(false);
        }
        // The event is posted as soon as the request is started, without waiting for its outcome.
        EventBus.getDefault().post(new LiveParamsHolder(liveParams));
    }

    /**
     * Pauses the player only when it exists and playUrl has marked it prepared; the controls are
     * set to paused in every case.
     */
    private void pausePlayback() {
        if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().isPrepared()) {
            ReplayPlayerManager.getInstance().getPlayer().pause();
        }

        operationLayout.setPlaying(false);
        // End-of-video check: not playing and less than 500 ms left. Progress is pinned to the
        // full duration and playbackPosition is reset to 0, so the next resume starts from the
        // beginning.
        if (ReplayPlayerManager.getInstance().hasPlayer() && !ReplayPlayerManager.getInstance().getPlayer().isPlaying() && ReplayPlayerManager.getInstance().getPlayer().getDuration() - ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition() < 500) {
// 播放结束
            operationLayout.setProgress(ReplayPlayerManager.getInstance().getPlayer().getDuration());
            playbackPosition = 0;

            if (!closedByUser) {
                notifyJobFinished();
            }
            // Passing true uploads a watch time of 0 and schedules no further upload.
            reportPlayProgress(true);

        } else if (ReplayPlayerManager.getInstance().hasPlayer()) {
            // Otherwise the current position is remembered so that resumePlayback seeks back to
            // it.
            playbackPosition = ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition();

        }
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            operationLayout.setDuration(ReplayPlayerManager.getInstance().getPlayer().getDuration());

        }

        // Pausing also stops the progress ticker and cancels the pending heartbeat.
        stopProgressTicks();
        setPortraitLock();
    }

    /**
     * Marks the controls as playing, seeks to the remembered position or to 0, starts the player
     * if it is marked prepared, then restarts the ticker and the heartbeat.
     */
    private void resumePlayback() {
        operationLayout.setPlaying(true);

// 跳转到上次播放位置（无记录则跳到开头）
        if (playbackPosition > 0) {
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().seekTo(playbackPosition, true);
            }

        } else {
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().seekTo(0, true);
            }

        }

        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            operationLayout.setDuration(ReplayPlayerManager.getInstance().getPlayer().getDuration());
        }

        // The prepared flag is set by playUrl straight after prepareAsync, so start can be called
        // before the player's own onPrepared has run.
        if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().isPrepared()) {
            ReplayPlayerManager.getInstance().getPlayer().start();
        }

        updateProgress();
        sendHeartbeat();
    }

    /**
     * The whiteboard WebView fills chatContainer, so showing or hiding the chat area shows or
     * hides the whiteboard.
     */
    private void initViewerWebView() {
        chatContainer = findViewById(R.id.chat_container);
        viewerWebView = new WebView(getApplicationContext());

        viewerWebView.getSettings().setJavaScriptEnabled(true);
        viewerWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String userAgent = viewerWebView.getSettings().getUserAgentString();
        // A client marker is appended to the default user agent, and non-ASCII characters are
        // escaped before the string is set.
        userAgent += "CampusClient";

        viewerWebView.getSettings().setUserAgentString(UserAgentHelper.escapeNonAscii(userAgent));

        viewerWebView.getSettings().setDomStorageEnabled(true);
        viewerWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewerWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }

        viewerWebView.getSettings().setSavePassword(false);

        viewerWebView.setWebViewClient(new ReportingWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (viewerWebView != null) {
                    // After each page load the page's shareWhiteboard script function is called.
                    viewerWebView.loadUrl("javascript:shareWhiteboard()");
                }

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // SSL errors on the whiteboard page are ignored in debug builds and cancelled in
                // release builds.
                if (StudyBuildConfig.DEBUG) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

        });

        viewerWebView.addJavascriptInterface(jsBridge, "bridge");

        RelativeLayout.LayoutParams whiteboardParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewerWebView.setLayoutParams(whiteboardParams);
        chatContainer.addView(viewerWebView);
    }

    /**
     * Reloads the current data source in accurate reload mode; it is used when the user taps
     * reload on the toast (which == 1).
     */
    private void reloadPlayer() {
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            ReplayPlayerManager.getInstance().getPlayer().reload(ReplayPlayerManager.getInstance().getPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }

    }

    /**
     * Every server request, the share action and several guards check this first, because
     * liveParams comes straight from the intent and may be absent.
     */
    private boolean isLiveParamsMissing() {
        return liveParams == null;
    }

    /**
     * Loads a blank page, clears history, detaches the view from its parent, then destroys it.
     * Setting the field to null makes the later null checks in updateProgress and onShowView skip
     * it.
     */
    private void releaseViewerWebView() {
        if (viewerWebView != null) {
            viewerWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            viewerWebView.clearHistory();
            ViewParent parent = viewerWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(viewerWebView);
            }
            viewerWebView.destroy();
            viewerWebView = null;
        }
    }

    // ------------------------------------------------------------------
// 事件
// ------------------------------------------------------------------

    @Override
    public void onPlayPauseToggled(boolean isPlaying) {
        // isPlaying is the state the control now wants, so true resumes and false pauses.
        if (isPlaying) {
            resumePlayback();
        } else {
            pausePlayback();
        }

    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            // When the player is not yet marked prepared, changing the speed also starts
            // asynchronous preparation.
            ReplayPlayerManager.getInstance().getPlayer().setSpeed(speed);
            if (!ReplayPlayerManager.getInstance().isPrepared()) {
                ReplayPlayerManager.getInstance().getPlayer().prepareAsync();
            }

        }

    }

    @Override
    public void onBackClick() {
        // Unlike handleBackPress, this exit does not save the jump time or set closedByUser.
        stopPlayer();
        finish();

    }

    @Override
    public void onSwitchViewRequested() {
        // When the document is in the main container, the video and document are swapped and
        // onShowView(false) hides the floating box and sends '0' to the whiteboard; otherwise they
        // are swapped back and onShowView(true) shows it again.
        if (docContainer.getChildAt(0) instanceof WebView) {

            docContainer.removeViewAt(0);
            dragContainer.getContentLayout().removeViewAt(0);

            docContainer.addView(textureView);
            dragContainer.getContentLayout().addView(docWebView);

            onShowView(!true);

            operationLayout.setSwitchButtonVisible(true);

        } else {

            docContainer.removeViewAt(0);
            dragContainer.getContentLayout().removeViewAt(0);

            docContainer.addView(docWebView);
            dragContainer.getContentLayout().addView(textureView);

            onShowView(!false);

            operationLayout.setSwitchButtonVisible(true);
        }
    }

    @Override
    public void seekToPosition(long positionMillis) {
        // Seeking is ignored in job mode, in line with the blocked seek bar.
        if (isJob) {
            return;
        }

        // A seek to within 500 ms of the end while paused stores 0, so resume restarts; for
        // example, duration 600000 and target 599800 leave 200 ms.
        if (ReplayPlayerManager.getInstance().hasPlayer() && !ReplayPlayerManager.getInstance().getPlayer().isPlaying() && ReplayPlayerManager.getInstance().getPlayer().getDuration() - positionMillis < 500) {
// 播放结束
            playbackPosition = 0;
        } else {
            playbackPosition = positionMillis;
        }

        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            ReplayPlayerManager.getInstance().getPlayer().seekTo(positionMillis);

            operationLayout.setProgress(positionMillis).setDuration(ReplayPlayerManager.getInstance().getPlayer().getDuration());
        }
    }

    /**
     * In job mode a drag only refreshes the time label with the real position and does not move
     * playback.
     */
    @Override
    public void onDragProgress(float deltaUnits) {
        if (isJob) {
            String current = TimeFormatUtils.formatMinutesSeconds(ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition());
            String total = TimeFormatUtils.formatMinutesSeconds(ReplayPlayerManager.getInstance().getPlayer().getDuration());
            operationLayout.setTimeText(current + "/" + total);

            return;
        }
        // Each drag unit moves 60 ms and the result is clamped to the range 0 to duration; for
        // example, 10000 ms with delta -200 becomes -2000 and is clamped to 0.
        playbackPosition += (deltaUnits * 60);
        if (playbackPosition < 0) playbackPosition = 0;

        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            if (playbackPosition > ReplayPlayerManager.getInstance().getPlayer().getDuration()) {
                playbackPosition = ReplayPlayerManager.getInstance().getPlayer().getDuration();
            }
            String current = TimeFormatUtils.formatMinutesSeconds(playbackPosition);
            String total = TimeFormatUtils.formatMinutesSeconds(ReplayPlayerManager.getInstance().getPlayer().getDuration());

            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                // The clamped position is both sought and shown, so the label, the bar and the
                // player agree.
                ReplayPlayerManager.getInstance().getPlayer().seekTo(playbackPosition, true);

            }

            operationLayout.setTimeText(current + "/" + total).setProgress(playbackPosition).setDuration(ReplayPlayerManager.getInstance().getPlayer().getDuration());
        }
    }

    @Override
    public void onLandscape() {
        // Both landscape directions lead to the same large layout, and a second call while already
        // LARGE does nothing.
        super.onLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeWindow();
    }

    @Override
    public void onReverseLandscape() {
        super.onReverseLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeWindow();
    }

    /**
     * Makes the document fill the screen with the video in the floating box inset by 20 dp and 50
     * dp margins, and hides the chat and whiteboard area.
     */
    private void enterLargeWindow() {
// 大窗口：主容器铺满，小窗口悬浮
        windowStyle = RkWindowStyle.LARGE;
        // Landscape swaps the stored portrait dimensions; for example, 1080x2340 becomes 2340 wide
        // and 1080 high.
        int screenWidth = this.screenHeight;
        int screenHeight = this.screenWidth;
// 根布局铺满
        if ((docContainer.getChildAt(0) instanceof WebView)) {
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docRootLayout.setLayoutParams(docParams);
            onShowView(true);
            dragContainer.setDragBounds(screenWidth - dragContainer.getWidth() - ScreenUtils.dpToPx(this, 20.0F), screenHeight - statusBarHeight - dragContainer.getHeight() - ScreenUtils.dpToPx(this, 50.0F), ScreenUtils.dpToPx(this, 20.0F), ScreenUtils.dpToPx(this, 50.0F));

// 隐藏聊天容器
            chatContainer.setVisibility(View.GONE);

        } else if (docContainer.getChildCount() > 0 && dragContainer.getContentLayout().getChildCount() > 0) {

            docContainer.removeViewAt(0);
            dragContainer.getContentLayout().removeViewAt(0);
            docContainer.addView(docWebView);
            dragContainer.getContentLayout().addView(textureView);

            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docRootLayout.setLayoutParams(docParams);
            onShowView(true);
            dragContainer.setDragBounds(screenWidth - dragContainer.getWidth() - ScreenUtils.dpToPx(this, 20.0F), screenHeight - statusBarHeight - dragContainer.getHeight() - ScreenUtils.dpToPx(this, 50.0F), ScreenUtils.dpToPx(this, 20.0F), ScreenUtils.dpToPx(this, 50.0F));

// 隐藏聊天容器
            chatContainer.setVisibility(View.GONE);
        } else {
            // With either container empty, the method returns without touching the layout or the
            // control buttons.
            return;
        }

        // The large layout hides the lock and full-screen buttons and keeps the switch button.
        operationLayout.setLockVisible(false).setFullScreenButtonVisible(false).setSwitchButtonVisible(true);

    }

    @Override
    public void onPortrait() {
        // Only a change away from LARGE rebuilds the portrait layout.
        super.onPortrait();
        if (windowStyle == RkWindowStyle.NORMAL) {
            return;
        }
        enterNormalWindow();
    }

    /**
     * Puts the root back to the full-width by videoHeight band, shows the chat and whiteboard
     * again and restores the portrait drag bounds used in initTextureView.
     */
    private void enterNormalWindow() {
// 普通窗口：主容器居上
        windowStyle = RkWindowStyle.NORMAL;
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;

        if (docContainer.getChildAt(0) instanceof TextureView) {
            if (docContainer.getChildCount() > 0 && dragContainer.getContentLayout().getChildCount() > 0) {

                // When the video is in the main container, the same two views are removed and
                // added back into the same containers before the layout is resized.
                docContainer.removeViewAt(0);
                dragContainer.getContentLayout().removeViewAt(0);

                docContainer.addView(textureView);
                dragContainer.getContentLayout().addView(docWebView);

                RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
                docRootLayout.setLayoutParams(docParams);
                onShowView(true);

// 恢复显示聊天容器
                chatContainer.setVisibility(View.VISIBLE);
                dragContainer.setDragBounds(screenWidth - dragContainer.getWidth(), videoHeight, 0, screenHeight - statusBarHeight - videoHeight - dragContainer.getHeight());

            } else {
                return;
            }
        } else {
            RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docRootLayout.setLayoutParams(docParams);
            onShowView(true);

// 恢复显示聊天容器
            chatContainer.setVisibility(View.VISIBLE);
            dragContainer.setDragBounds(screenWidth - dragContainer.getWidth(), videoHeight, 0, screenHeight - statusBarHeight - videoHeight - dragContainer.getHeight());

        }

        // Portrait shows the full-screen button again; the lock stays hidden.
        operationLayout.setLockVisible(false).setFullScreenButtonVisible(true).setSwitchButtonVisible(true);
    }

    /**
     * Only cancels every pending heartbeat; it is called on pause, on destroy and when the replay
     * has been deleted.
     */
    private void setPortraitLock() {
        heartbeatHandler.removeCallbacksAndMessages(null);
    }

    private void setLandscapeLock() {
        // Playback waits for camera permission. On denial, or with no liveParams, a toast is shown
        // and no stream is opened; on grant the m3u8 address from liveParams is played.
        permissionRequester.requestEach(Manifest.permission.CAMERA).subscribe(p -> {
            if (!p.granted || isLiveParamsMissing()) {
                ToastUtils2.showToast(this, R.string.public_permission_camera);
                return;
            }
            playUrl(liveParams.getDownUrl().getM3u8Url());
        });
    }

    /**
     * Swaps the video and document between the two containers and, unlike onSwitchViewRequested,
     * always keeps the floating box shown.
     */
    private void setReverseLandscapeLock() {
        if ((docContainer.getChildAt(0) instanceof WebView)) {
// 交换视图
            docContainer.removeViewAt(0);
            dragContainer.getContentLayout().removeViewAt(0);

            docContainer.addView(textureView);
            dragContainer.getContentLayout().addView(docWebView);

            onShowView(true);
            operationLayout.setSwitchButtonVisible(true);

        } else {

            docContainer.removeViewAt(0);
            dragContainer.getContentLayout().removeViewAt(0);

            docContainer.addView(docWebView);
            dragContainer.getContentLayout().addView(textureView);

            onShowView(true);
            operationLayout.setSwitchButtonVisible(true);
        }

    }

    @Override
    public void onShareClicked() {
// 分享：仅登录用户可用
        if (AccountManager.getInstance().isNotLoggedIn() || isLiveParamsMissing()) {
            return;
        }
        // Copies the whiteboard address, which may have arrived after readIntentParams, into
        // liveParams before building the attachment.
        liveParams.setViewerUrl(viewerUrl);

        Attachment attachment = AttachmentFactory.liveParamsAttachment(liveParams, title);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        // The attachment built from liveParams and title is forwarded with source type 9.
        AttachmentFactory.forward(this, sourceData);

    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public void onRotateClick() {
        orientationState.toggleFullScreen();
    }

    @Override
    public void handleBackPress() {
        // In the normal window, back saves the current position under the live id for
        // loadSeekPosition to read next time, then stops and closes; in a large window it first
        // unlocks landscape or returns to portrait.
        if (windowStyle == RkWindowStyle.NORMAL) {
            // Set before stopping so that the end-of-video path in the following pausePlayback
            // skips reporting the job.
            closedByUser = true;

            ReplayTimeStore.saveJumpTime(this, liveParams.getLiveId(), ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition());
            stopPlayer();
            finish();

        } else if (orientationState.isLandscapeLocked()) {
            orientationState.unlockLandscape();

        } else {
            orientationState.toPortrait();
        }
    }

    /**
     * An empty address, or no player, does nothing.
     */
    private void playUrl(String url) {
        if (TextUtils.isEmpty(url) || !ReplayPlayerManager.getInstance().hasPlayer()) {
            return;
        }
        ReplayPlayerManager.getInstance().open(url);

        ReplayPlayerManager.getInstance().getPlayer().prepareAsync();

        // Prepared is flagged right after prepareAsync, before the player reports onPrepared;
        // pausePlayback and resumePlayback rely on this flag.
        ReplayPlayerManager.getInstance().setPrepared(true);

    }

    @Override
    public void onPostMsg(String msg) {
        // The JavaScript call is made on the UI thread, where WebView methods must run.
        runOnUiThread(() -> {
            if (docWebView != null) {
                // 转义后再拼入 JS 字符串，避免消息内容打断脚本
                String escaped = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'");
                docWebView.loadUrl("javascript:onMsgRecive('" + escaped + "')");
            }

        });
    }

    /**
     * Sends '1' or '0' to the whiteboard's viewShowStatusChange and shows or removes the floating
     * box; GONE also frees its layout space.
     */
    @Override
    public void onShowView(boolean show) {
        runOnUiThread(() -> {
            if (show) {
                if (viewerWebView != null) {
                    viewerWebView.loadUrl("javascript:viewShowStatusChange('" + "1" + "')");
                }
                dragContainer.setVisibility(View.VISIBLE);
            } else {
                if (viewerWebView != null) {
                    viewerWebView.loadUrl("javascript:viewShowStatusChange('" + "0" + "')");
                }
                dragContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * These interface callbacks are left empty because the replay page has no meeting, push or
     * loading-state handling.
     */
    @Override
    public void onApplyTimeout() {

    }

    @Override
    public void onMeetingEvent(int status) {

    }

    @Override
    public void onPushStatusCb(boolean isPulling) {

    }

    @Override
    public void onLoadingStateChanged(boolean loading) {

    }

    @Override
    public void onBufferStateChanged(boolean buffering) {

    }

    @Override
    public void onAgreeMeeting(String meetingId) {

    }

    /**
     * Clearing the prepared flag makes later pause and resume calls skip pause and start on the
     * player; the reloading flag is cleared too.
     */
    private void stopPlayer() {
        ReplayPlayerManager.getInstance().setPrepared(false);
        ReplayPlayerManager.getInstance().setReloading(false);
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            ReplayPlayerManager.getInstance().getPlayer().stop();
        }

    }

    /**
     * Same teardown as the whiteboard: blank page, clear history, detach, destroy, then null.
     */
    private void releaseDocWebView() {
        if (docWebView != null) {
            docWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            docWebView.clearHistory();
            ViewParent parent = docWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(docWebView);
            }
            docWebView.destroy();
            docWebView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Tears down both WebViews, the delayed layout task and the heartbeat, then removes the
        // listener before the shared player is released.
        super.onDestroy();

        releaseViewerWebView();
        releaseDocWebView();
        delayHandler.removeCallbacksAndMessages(null);

        setPortraitLock();

        ReplayPlayerManager.getInstance().removeListener(playerListener);
        ReplayPlayerManager.getInstance().release();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing on onPause stores the position, stops ticks and heartbeats, and may report the
        // job if the video has ended.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so resume is attempted before playUrl has opened the
        // stream; the prepared check skips start until then.
        resumePlayback();
    }

    @Override
    public void onPostNativeMsg(String msg) {
        // Expects an object with a non-empty "option" and a non-empty "data"; invalid JSON or a
        // missing field is silently ignored.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }
        String option = jsonObject.optString("option");
        if (StringUtils3.isEmpty(option)) {
            return;
        }
        String data = jsonObject.optString("data");
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        handleOption(option, data);
    }

    /**
     * data is parsed again as JSON, so it must be a JSON object or its string form.
     */
    private void handleOption(String option, String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return;
        }

        // Only CLIENT_OPEN_URL is acted on. toolbarType defaults to 2, and the link is opened
        // through the web hook handler on the UI thread.
        if ("CLIENT_OPEN_URL".equals(option)) {
            String url = jsonObject.optString("webUrl");
            int type = jsonObject.optInt("toolbarType", 2);
            String title = jsonObject.optString("title");
            runOnUiThread(() -> {
                WebLink webLinkLive = new WebLink().setUrl(url).setToolbarType(type).setTitle(title);
                WebHookManager.getInstance().getHookHandler().init(this, webLinkLive);
            });
        }
    }

    /**
     * Choice 2 resumes and choice 1 reloads the source; both set networkOk so that onPrepared may
     * start playback. Any choice hides the toast and shows the controls again.
     */
    @Override
    public void onOperateClick(int which) {
        if (2 == which) {
            networkOk = true;

            resumePlayback();
        } else if (1 == which) {
            networkOk = true;

            reloadPlayer();
        }

        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDocVisibilityChanged(boolean visible) {
        // If the video is in the main container, the document is first moved back there; the
        // floating box visibility then follows the flag.
        if ((docContainer.getChildAt(0) instanceof WebView)) {
            onShowView(true);
            dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {

            docContainer.removeViewAt(0);
            dragContainer.getContentLayout().removeViewAt(0);

            docContainer.addView(docWebView);
            dragContainer.getContentLayout().addView(textureView);
            onShowView(true);
            dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onNetworkChanged(boolean networkAvailable, boolean isWifi) {
        super.onNetworkChanged(networkAvailable, isWifi);

        // Without network, or on a non-Wi-Fi network, the controls give way to the toast and
        // playback pauses; networkOk false also stops onPrepared from starting playback.
        if (!networkAvailable) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContentTextRes(R.string.cc_no_network).setOperateText(R.string.cc_reload);

            toastLayout.setVisibility(View.VISIBLE);

            networkOk = false;
            pausePlayback();
        } else if (!isWifi) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContentTextRes(R.string.cc_is_wifi).setOperateText(R.string.cc_go_on);

            toastLayout.setVisibility(View.VISIBLE);

            networkOk = false;
            pausePlayback();
        } else {
            operationLayout.setVisibility(View.VISIBLE);
            toastLayout.setVisibility(View.GONE);

            // With Wi-Fi available again playback resumes, and a player that recorded a playback
            // error is reset to its source.
            networkOk = true;
            resumePlayback();
            if (ReplayPlayerManager.getInstance().hasPlaybackError()) {
                resetPlayerSource();
            }

        }
    }

    /**
     * Runs only after loadWatchMoment succeeds, because the local fallback uses watchMoment. The
     * request uses a 3000 ms timeout.
     */
    private void loadSeekPosition() {
        if (isLiveParamsMissing()) {
            return;
        }
        ApiClients.builder().setTimeout(3000L).setBaseUrl("https://replay.example/").create(LiveApi.class).selectLiveReplayTime(liveParams.getStreamName()).observe(this, response -> {
            if (response == null) {
                // A null response falls back to local data: watchMoment once the saved replay has
                // expired, otherwise the jump time saved by handleBackPress.
                long time = ReplayTimeStore.getJumpTime(ValsaZoReplayActivity.this, liveParams.getLiveId());

                seekPosition = ReplayTimeStore.isReplayExpired(this, liveParams.getLiveId()) ? watchMoment : time;
                ReplayPlayerManager.getInstance().getPlayer().seekTo(seekPosition,true);


                return;
            }
            if (response.isSuccess()) {
                long startTime = 0L;
                try {
                    JSONObject jsonObject = new JSONObject(response.data);
                    // videoStartTime is in seconds; 30 becomes 30000 ms.
                    startTime = (int) jsonObject.get("videoStartTime") * 1000L;
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Job mode takes the later of the local resume point and the start time; for
                    // example, saved 45000 with start 30000 gives 45000. Outside job mode only the
                    // start time is used.
                    if (isJob) {
                        long time = ReplayTimeStore.getJumpTime(ValsaZoReplayActivity.this, liveParams.getLiveId());
                        seekPosition = ReplayTimeStore.isReplayExpired(this, liveParams.getLiveId()) ? Math.max(watchMoment, startTime) : Math.max(time, startTime);
                    } else {
                        seekPosition = startTime;
                    }
                    // Zero or negative means no seek, so playback stays at the beginning.
                    if (seekPosition > 0) {
                        ReplayPlayerManager.getInstance().getPlayer().seekTo(seekPosition,true);
                    }
                }

            } else if (response.isError()) {
                // A server error uses the same local fallback as a null response.
                long time = ReplayTimeStore.getJumpTime(ValsaZoReplayActivity.this, liveParams.getLiveId());
                seekPosition = ReplayTimeStore.isReplayExpired(this, liveParams.getLiveId()) ? watchMoment : time;
                ReplayPlayerManager.getInstance().getPlayer().seekTo(seekPosition,true);


            }
        });
    }

    /**
     * The response carries a "data" string whose "description" is a LiveParams JSON. watchMoment
     * in seconds is converted to milliseconds, and a non-zero deleteInfo shows the deleted dialog
     * instead of loading the seek position.
     */
    private void loadWatchMoment() {
        if (isLiveParamsMissing()) {
            return;
        }
        ApiClients.createRequest("https://live-detail.example").create(LiveApi.class).getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid()).observe(this, response -> {
            if (response == null || !response.isSuccess()) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(response.data);
                String dataStr = jsonObj.getString("data");
                JSONObject data = new JSONObject(dataStr);
                String desc = data.optString("description");
                LiveParams params = JsonParser.getInstance().fromJson(desc, LiveParams.class);
                watchMoment = params.getWatchMoment() * 1000L;
                if (params.getDeleteInfo() != 0) {
                    showLiveDeletedDialog();
                } else {
                    loadSeekPosition();
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

        });
    }

    /**
     * The response's "data" string holds viewerUrl. The whiteboard loads it directly, and the
     * document page loads the share page on the same origin.
     */
    private void loadViewerUrl() {
        if (isLiveParamsMissing()) {
            return;
        }
        ApiClients.createRequest("https://broadcast.example/").create(LiveApi.class).getYunshiInfo(liveParams.getLiveId()).observe(this, response -> {
            if (response == null || !response.isSuccess()) {
                return;
            }
            String json = response.data;
            if (TextUtils.isEmpty(json)) {
                return;
            }

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                String data = jsonObject.getString("data");
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                jsonObject = new JSONObject(data);
                viewerUrl = jsonObject.getString("viewerUrl");

                if (TextUtils.isEmpty(viewerUrl)) {
                    return;
                }

                if (viewerWebView != null) {
                    viewerWebView.loadUrl(viewerUrl);

                }

                if (docWebView != null) {
                    docWebView.loadUrl(buildShareUrl(viewerUrl));

                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        });
    }

    /**
     * Keeps only the scheme and authority, port included, and appends /js/share.html; a malformed
     * address returns an empty string, which the document WebView is then asked to load.
     */
    private String buildShareUrl(String url) {
        try {
            URL parsedUrl = new URL(url);
            return parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void reportPlayProgress(boolean resetOnFailure) {
        if (isLiveParamsMissing()) {
            return;
        }

        // Only job mode uploads the watch position.
        if (!isJob) {
            return;
        }

        if (!ReplayPlayerManager.getInstance().hasPlayer()) {
            return;
        }
        // The current position is floored to whole seconds, so 125900 ms is sent as 125; the
        // end-of-video call sends 0.
        long playTime = resetOnFailure ? 0L : (long) Math.floor(ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition() / 1000.0);

        ApiClients.createRequest("https://broadcast.example/").create(LiveApi.class).putWatchMoment(liveParams.getLiveId(), liveParams.getStreamName(), liveParams.getVdoid(), playTime, isJob ? 1 : 0).observe(this, response -> {
            // A non-null response that is neither success nor error stops the loop. Otherwise the
            // handler is cleared and the next upload is scheduled in 30 seconds, unless this was
            // the final call.
            if (response != null && !response.isSuccess() && !response.isError()) {
                return;
            }
            reportHandler.removeCallbacksAndMessages(null);
            if (!resetOnFailure) {
                reportHandler.postDelayed(() -> reportProgressOnce(), 30 * 1000);
            }
        });
    }

    private void reportProgressOnce() {
        reportPlayProgress(false);
    }

    /**
     * Stops the player, the pending delayed layout and the heartbeat, then shows a dialog that
     * cannot be cancelled; its button closes the activity.
     */
    private void showLiveDeletedDialog() {
        stopPlayer();
        delayHandler.removeCallbacksAndMessages(null);

        setPortraitLock();

        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleRes(R.string.live_tip);
        dialog.setMessageRes(R.string.live_deleted);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.sure, (d, id) -> {
            d.dismiss();
            finish();
        });
        dialog.show();

    }

    /**
     * Receives the shared player's events and turns them into loading-bar, toast, seek and start
     * actions on this screen.
     */
    public class PlayerListener implements app.live.player.PlayerListener {
        @Override
        public void onReloadSuccess() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(int errorCode, int errorWhat) {
            // Codes -10002 and -10004 show the connection-error toast with a reload choice; every
            // other code resets the player to its source automatically.
            if (errorCode != -10002 && errorCode != -10004) {
                resetPlayerSource();
            } else {
                toastLayout.setContentText(getResources().getString(R.string.cc_connect_error) + "(" + errorCode + ")").setOperateText(R.string.cc_reload);

                toastLayout.setVisibility(View.VISIBLE);

            }

        }

        @Override
        public void onCompletion() {
            // Completion reports the job without the closedByUser check used in pausePlayback.
            notifyJobFinished();
        }

        @Override
        public void onReloadStart() {
            // Shows the loading bar and reloads the current source; onReloadSuccess hides the bar
            // again.
            loadingBar.setVisibility(View.VISIBLE);
            if (ReplayPlayerManager.getInstance().hasPlayer()) {

                ReplayPlayerManager.getInstance().getPlayer().reload(ReplayPlayerManager.getInstance().getPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }

        }

        @Override
        public void onBufferingStart() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepared() {
            // Setting reloading true makes the heartbeat send "0" from now on.
            ReplayPlayerManager.getInstance().setReloading(true);

            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                // Video width and height are stored through setBufferPercent and setPosition;
                // onVideoSizeChanged compares new sizes against these stored values.
                ReplayPlayerManager.getInstance().setBufferPercent(ReplayPlayerManager.getInstance().getPlayer().getVideoWidth());
                ReplayPlayerManager.getInstance().setPosition(ReplayPlayerManager.getInstance().getPlayer().getVideoHeight());
                ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);

                // Returns to the remembered position after (re)preparation, for example after
                // resetPlayerSource.
                if (playbackPosition > 0) {
                    ReplayPlayerManager.getInstance().getPlayer().seekTo(playbackPosition);

                }

                // Starts only when the network was last reported as usable; otherwise the player
                // is paused while it is marked prepared.
                if (networkOk) {
                    ReplayPlayerManager.getInstance().getPlayer().start();

                } else if (ReplayPlayerManager.getInstance().isPrepared()) {
                    ReplayPlayerManager.getInstance().getPlayer().pause();
                }
            }

            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Acts only on a non-zero size that differs from the stored one, then stores the new
            // size and applies the scaling mode again.
            if (width > 0 && height > 0 && (width != ReplayPlayerManager.getInstance().getBufferPercent() || height != ReplayPlayerManager.getInstance().getPosition())) {
                ReplayPlayerManager.getInstance().setBufferPercent(mp.getVideoWidth());
                ReplayPlayerManager.getInstance().setPosition(mp.getVideoHeight());

                if (ReplayPlayerManager.getInstance().hasPlayer()) {
                    ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);

                }

            }

        }

        @Override
        public void onBufferingEnd() {
            loadingBar.setVisibility(View.GONE);
        }

    }

    /**
     * Soft-resets the player, sets the same data source again, prepares asynchronously and
     * reattaches the current Surface; onPrepared then seeks and may start.
     */
    private void resetPlayerSource() {
        try {
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().softReset();

                ReplayPlayerManager.getInstance().getPlayer().setDataSource(ReplayPlayerManager.getInstance().getPlayer().getDataSource());

                ReplayPlayerManager.getInstance().getPlayer().prepareAsync();

                if (surface != null) {
                    ReplayPlayerManager.getInstance().getPlayer().setSurface(surface);

                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            toastLayout.setContentTextRes(R.string.cc_connect_error).setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each run calls updateProgress, which posts this same instance again one second later.
     */
    public class ProgressTicker implements Runnable {
        @Override
        public void run() {
            updateProgress();
        }
    }
}
