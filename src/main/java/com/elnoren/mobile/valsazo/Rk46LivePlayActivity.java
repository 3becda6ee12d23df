/*
 * Runs a live class screen: a player draws the stream into a TextureView, and two WebViews show a
 * chat page and a share page. The texture view and the share web view trade places between the
 * large document area and a small draggable window. onCreate reads the intent parameters, sizes
 * and wires the views, registers with LivePlayerManager's single instance and asks for camera
 * permission. onResume starts playback and a status poll that reschedules itself every ten seconds
 * until the server reports the live as finished; the reported state opens the pull stream, or
 * shows a not-started or finished message and stops playback. Orientation callbacks switch between
 * a portrait normal layout and a fullscreen large layout, and onDestroy tears down both web views,
 * pending handler work and the player.
 */
package com.elnoren.mobile.valsazo;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Base64;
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.study.account.AccountManager;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.network.ApiClients;
import app.network.Resource2;
import app.live.player.LivePlayerManager;
import app.live.player.PlayerListener;
import useragent.UserAgentHelper;
import app.valsazo.ui.ShareDialog;
import app.valsazo.ui.LiveWebCallback;
import app.valsazo.ui.LiveJsBridge;
import app.web.view.ReportingWebViewClient;
import app.util2.ImageLoader2;
import app.net.http2.StatusBarUtil;
import app.net.http2.DisplayUtils;
import app.capture.task.BookUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.log.Logger;
import course.api.LiveApi;
import json.JsonParser;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts on callbacks from the operation bar, the toast bar and the web page bridge; all of them
 * work through the fields below and LivePlayerManager.getInstance().
 */
public class Rk46LivePlayActivity extends RkBaseLiveActivity implements
        RkPlayOperationLayout.PlayOperationListener, RkToastLayout.ToastActionListener, LiveWebCallback {

    //region 构造

    public int statusBarHeight;
    /**
     * Read once in computeScreenMetrics and not refreshed on rotation, which is why enterLargeMode
     * swaps width and height itself.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * 600 holds only until computeScreenMetrics replaces it with the 16:9 height derived from the
     * screen width.
     */
    public int videoHeight = 600;

    public RkParams rkParams;
    public Rk46LiveParams liveParams;
    /**
     * Chat page address with the encoded user info in its info parameter, or empty when the base
     * is missing or malformed; the share page's host is also taken from it.
     */
    public String viewerUrl;

    public RelativeLayout docLayout;
    public RelativeLayout chatContainer;
    public RelativeLayout docContainer;
    public WebView chatWebView;
    public TextureView textureView;
    public SurfaceTexture surfaceTexture;
    /**
     * Wraps surfaceTexture for the player; it is created only while null and is released and
     * cleared when the texture is destroyed, so at most one exists at a time.
     */
    public Surface surface;
    /**
     * Its content view and docContainer each hold one of textureView and videoWebView at index 0;
     * every swap below relies on that.
     */
    public RkDragContainer videoContainer;
    public WebView videoWebView;
    public ProgressBar loadingBar;
    public RkPlayOperationLayout operationLayout;
    public RkToastLayout toastLayout;
    public RxPermissions permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared again at the end of onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_play);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Web views are destroyed and their fields nulled, so later callbacks that check the
        // getters for null skip them.
        releaseChatWebView();
        releaseVideoWebView();
        // Drops the delayed positioning runnable from initVideoContainer if it has not run yet.
        layoutHandler.removeCallbacksAndMessages(null);
        // Only cancels pending live-status polls.
        setLandscapeLock();
        LivePlayerManager.getInstance().removeListener(playerListener);
        // Sets the reloading flag on the player manager, then releases the player when the manager
        // reports that flag.
        LivePlayerManager.getInstance().setReloading(true);
        if (LivePlayerManager.getInstance().isReloading()) {
            LivePlayerManager.getInstance().release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also stops the status poll through setLandscapeLock.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also restarts the status poll through requestLiveStatus.
        resumePlayback();
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same path as the on-screen back button.
        onBackClick();
    }

    //endregion

    //region 初始化

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    private void initViews() {
        // Parameters come first: initDocViews reads the topic from liveParams and the chat page
        // loads viewerUrl; listeners are wired only after the views exist.
        readIntentParams();
        initDocViews();
        setupListeners();
        registerPlayerListener();
        readSystemAutoRotate();
    }

    private void readIntentParams() {
        // Both extras must be present, since buildViewerUrl reads liveParams straight away.
        rkParams = getIntent().getParcelableExtra("rk_params");
        liveParams = getIntent().getParcelableExtra("live_params");
        viewerUrl = buildViewerUrl();
        permissionHelper = new RxPermissions(this);
        computeScreenMetrics();
    }

    private void computeScreenMetrics() {
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        // With a screen width of 1080, the next line gives 1080 * 9 / 16 = 607.5, truncated to
        // 607.
        screenHeight = DisplayUtils.getScreenHeight(this);
        // 视频区域按 16:9 计算高度
        videoHeight = (int) (screenWidth * 9.0F / 16.0F);
    }

    private void readSystemAutoRotate() {
        // Requests only the camera permission; a denial shows one toast.
        permissionHelper.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (!permission.granted) {
                    ToastUtils2.show(Rk46LivePlayActivity.this, R.string.public_permission_camera);
                }
            }
        });
    }

    //endregion

    //region 视图

    private void initDocViews() {
        docLayout = findViewById(R.id.rlo_doc);
        docContainer = findViewById(R.id.doc_container);
        // Needs docContainer and docLayout found first and videoHeight already computed.
        initTextureView();
        loadingBar = findViewById(R.id.pb_loading);
        // Stays hidden until a buffering, reload or live-status step shows it.
        loadingBar.setVisibility(View.GONE);
        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout.setTopic(liveParams.getTopic()).setShowShare(true).setShowMore(true);
        toastLayout = findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);
        // The chat page starts loading viewerUrl here, before the video container is set up.
        initChatWebView();
        initVideoContainer();
    }

    private void initTextureView() {
        textureView = new TextureView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The texture starts in the large area; the small window gets videoWebView.
        docContainer.addView(textureView, params);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        // In portrait the area is videoHeight tall; enterLargeMode switches it to MATCH_PARENT.
        docLayout.setLayoutParams(params);
    }

    private void initChatWebView() {
        chatContainer = findViewById(R.id.chat_container);

        // Built on the application context rather than the activity.
        chatWebView = new WebView(getApplicationContext());
        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setSavePassword(false);
        chatWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String us = chatWebView.getSettings().getUserAgentString();
        // Appends the app marker to the default agent, then escapes any non-ASCII characters.
        String userAgent = UserAgentHelper.escapeNonAscii(us + "ExampleLearnApp");
        chatWebView.getSettings().setUserAgentString(userAgent);
        chatWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//js新开窗口
        chatWebView.getSettings().setDomStorageEnabled(true);
        chatWebView.getSettings().setUseWideViewPort(true);
        chatWebView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load HTTP resources on Lollipop and later.
            chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        chatWebView.setWebViewClient(new ReportingWebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (getChatWebView(Rk46LivePlayActivity.this) != null) {
                    // After each page load the chat page's shareWhiteboard function is called; the
                    // null check skips it once releaseChatWebView has cleared the field.
                    getChatWebView(Rk46LivePlayActivity.this).loadUrl("javascript:shareWhiteboard()");
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors are passed only in debug or beta builds; in other builds the
                // load is cancelled.
                if (StudyBuildConfig.DEBUG || StudyBuildConfig.IS_BETA) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });

        // Both web views expose the same jsBridge object under the name bridge.
        chatWebView.addJavascriptInterface(jsBridge, "bridge");
        chatWebView.loadUrl(viewerUrl);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chatWebView.setLayoutParams(params);
        chatContainer.addView(chatWebView);
    }

    private void initVideoContainer() {
        videoContainer = findViewById(R.id.video_container);
        initVideoWebView();
        // The share web view starts inside the small window, opposite the texture in docContainer.
        videoContainer.getContentView().addView(videoWebView);
        // Stays invisible until onShowView(true).
        videoContainer.setVisibility(View.INVISIBLE);
        // Placement runs after 300 ms because it reads the container's getWidth and getHeight,
        // which report 0 before the first layout.
        layoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a 1080x1920 screen, 60 px status bar, videoHeight 607 and a 300x200
                // container, the values are 780, 607, 0 and 1920 - 60 - 607 - 200 = 1053.
                getVideoContainer(Rk46LivePlayActivity.this).setPosition(getScreenWidth(Rk46LivePlayActivity.this) - getVideoContainer(Rk46LivePlayActivity.this).getWidth(),
                        getVideoHeight2(Rk46LivePlayActivity.this),
                        0, getScreenHeight(Rk46LivePlayActivity.this) - getStatusBarHeight(Rk46LivePlayActivity.this) - getVideoHeight2(Rk46LivePlayActivity.this) - getVideoContainer(Rk46LivePlayActivity.this).getHeight());
                getVideoContainer(Rk46LivePlayActivity.this).setVisibility(View.INVISIBLE);
            }
        }, 300L);
    }

    private void initVideoWebView() {
        videoWebView = new WebView(getApplicationContext());
        videoWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Safe Browsing checks are turned off for this view on Android O and later.
            videoWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        videoWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        videoWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//js新开窗口
        videoWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Same client setup as the chat view, but without a call after the page loads.
        videoWebView.setWebViewClient(new ReportingWebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                if (StudyBuildConfig.DEBUG || StudyBuildConfig.IS_BETA) {
                    sslErrorHandler.proceed();
                } else {
                    sslErrorHandler.cancel();
                }
            }
        });

        videoWebView.addJavascriptInterface(jsBridge, "bridge");
        // Loads the share page on the viewer URL's host; when viewerUrl is empty, buildShareUrl
        // returns an empty string.
        videoWebView.loadUrl(buildShareUrl(viewerUrl));
    }

    /**
     * Receives player events once registerPlayerListener adds it; each callback reaches the
     * activity's views through the static getters.
     */
    public class PlayerEventListener implements PlayerListener {
        @Override
        public void onPrepared() {
            getLoadingBar(Rk46LivePlayActivity.this).setVisibility(View.GONE);
            if (LivePlayerManager.getInstance().hasPlayer()) {
                // Here the manager's buffer-percent slot holds the video width and its position
                // slot the height; onVideoSizeChanged compares against these two.
                LivePlayerManager.getInstance().setBufferPercent(LivePlayerManager.getInstance().getPlayer().getVideoWidth());
                LivePlayerManager.getInstance().setPosition(LivePlayerManager.getInstance().getPlayer().getVideoHeight());
                Logger.debug("rk", "Video Width : " + LivePlayerManager.getInstance().getBufferPercent() + " Height : " + LivePlayerManager.getInstance().getPosition());
                // Scaling mode 2 is applied again on every size change and surface resize.
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                // autoPlay is false after a no-network or non-Wi-Fi change, so a stream that
                // finishes preparing stays paused.
                if (isAutoPlay(Rk46LivePlayActivity.this)) {
                    LivePlayerManager.getInstance().getPlayer().start();
                } else if (LivePlayerManager.getInstance().isPrepared()) {
                    LivePlayerManager.getInstance().getPlayer().pause();
                }
            }
        }

        @Override
        public void onError(int type, int msg) {
            // Codes -10002 and -10004 show the connect-error text with the code appended, such as
            // the text followed by -10002, plus a reload action; any other code re-prepares the
            // same source.
            if (type == -10002 || type == -10004) {
                getToastLayout(Rk46LivePlayActivity.this).setContentText(getResources().getString(R.string.cc_connect_error) + type).setOperateText(R.string.cc_reload);
                getToastLayout(Rk46LivePlayActivity.this).setVisibility(View.VISIBLE);
            } else {
                resetPlayerOnError(Rk46LivePlayActivity.this);
            }
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            // Ignores zero or negative sizes and rescales only when the size differs from the
            // stored width and height.
            if (width > 0 && height > 0) {
                if (width != LivePlayerManager.getInstance().getBufferPercent() || height != LivePlayerManager.getInstance().getPosition()) {
                    LivePlayerManager.getInstance().setBufferPercent(iMediaPlayer.getVideoWidth());
                    LivePlayerManager.getInstance().setPosition(iMediaPlayer.getVideoHeight());
                    if (LivePlayerManager.getInstance().hasPlayer()) {
                        LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                    }
                }
            }
        }

        @Override
        public void onReloadSuccess() {
            getLoadingBar(Rk46LivePlayActivity.this).setVisibility(View.GONE);
        }

        @Override
        public void onReloadStart() {
            // Shows loading only for a prepared player.
            if (LivePlayerManager.getInstance().isPrepared()) {
                getLoadingBar(Rk46LivePlayActivity.this).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBufferingStart() {
            getLoadingBar(Rk46LivePlayActivity.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            // Hides loading only when the player is prepared.
            if (LivePlayerManager.getInstance().isPrepared()) {
                getLoadingBar(Rk46LivePlayActivity.this).setVisibility(View.GONE);
            }
        }
    }

    private void registerPlayerListener() {
        // The player is initialised before the listener is added, so events reach playerListener
        // from then on.
        LivePlayerManager.getInstance().initPlayer(this);
        LivePlayerManager.getInstance().addListener(playerListener);
    }

    private void setupListeners() {
        // jsBridge is bound here, after both web views have registered it and started loading;
        // page calls reach this activity's LiveWebCallback methods from then on.
        jsBridge.bind(this, getWeakHandler());
        operationLayout.setListener(this);
        toastLayout.setListener(this);
        // textureView can be detached when it moves between containers; these callbacks drop and
        // rebuild the player's surface to match.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surfaceTexture = st;
                // A new surface is made only while none exists, and it is attached only when the
                // player exists; resetPlayer also reattaches it after a re-prepare.
                if (surface == null) {
                    surface = new Surface(surfaceTexture);
                    if (LivePlayerManager.getInstance().hasPlayer()) {
                        LivePlayerManager.getInstance().getPlayer().setSurface(surface);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (LivePlayerManager.getInstance().hasPlayer()) {
                    // The player is detached first, so it never draws into a released surface.
                    LivePlayerManager.getInstance().getPlayer().setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                Rk46LivePlayActivity.this.surfaceTexture = null;
                // Returning true lets TextureView release the SurfaceTexture itself, so the field
                // is only cleared.
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                // Rescales only while the player is playing.
                if (LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().getPlayer().isPlaying()) {
                    LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        videoContainer.setDragListener(new RkDragContainer.DragListener() {
            @Override
            public void onDragSwap() {
                // A drag swap exchanges the two views through setReverseLandscapeLock.
                Rk46LivePlayActivity.onDragSwap(Rk46LivePlayActivity.this);
            }
        });
    }

    @Override
    public void onShowView(final boolean show) {
        // Posted to the UI thread because WebView and view calls must run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (getChatWebView(Rk46LivePlayActivity.this) != null) {
                        // Tells the chat page the small window is shown with '1'; the branch below
                        // sends '0' on hide.
                        getChatWebView(Rk46LivePlayActivity.this).loadUrl("javascript:viewShowStatusChange('"
                                + "1" + "')");
                    }
                    getVideoContainer(Rk46LivePlayActivity.this).setVisibility(View.VISIBLE);
                } else {
                    if (getChatWebView(Rk46LivePlayActivity.this) != null) {
                        getChatWebView(Rk46LivePlayActivity.this).loadUrl("javascript:viewShowStatusChange('"
                                + "0" + "')");
                    }
                    // Hidden with GONE here, not INVISIBLE as at setup.
                    getVideoContainer(Rk46LivePlayActivity.this).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPostMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getVideoWebView(Rk46LivePlayActivity.this) != null) {
                    // JSONObject.quote turns the message into a quoted, escaped JavaScript string
                    // literal.
                    String script = "onMsgRecive(" + JSONObject.quote(msg) + ")";
                    // evaluateJavascript exists from KitKat on; older versions run the same script
                    // as a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getVideoWebView(Rk46LivePlayActivity.this).evaluateJavascript(script, null);
                    } else {
                        getVideoWebView(Rk46LivePlayActivity.this).loadUrl("javascript:" + script);
                    }
                }
            }
        });
    }

    //endregion

    //region H5通信

    @Override
    public void onPlayClick(boolean play) {
        if (play) {
            // Both branches do nothing while the manager has no player.
            if (LivePlayerManager.getInstance().getPlayer() != null) {
                LivePlayerManager.getInstance().getPlayer().start();
            }
        } else {
            if (LivePlayerManager.getInstance().getPlayer() != null) {
                LivePlayerManager.getInstance().getPlayer().pause();
            }
        }
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onCloseClick() {
        // Closing stops playback and finishes the screen.
        setPortraitLock();
    }

    @Override
    public void onSmallWindowToggle(boolean show) {
        // When the share page already fills the doc area only visibility changes; otherwise the
        // views are swapped first.
        if (docContainer.getChildAt(0) instanceof WebView) {
            setFullscreenMode(true);
            videoContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            // Both views are removed from their parents before either is added, since Android
            // refuses a view that still has a parent.
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoWebView);
            videoContainer.getContentView().addView(textureView);
            setFullscreenMode(true);
            videoContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean shouldOverrideMessage(String message) {
        // Returns false for every message.
        return false;
    }

    @Override
    public void onAudioDeviceChanged(boolean enabled) {

    }

    @Override
    public void onRotateClick() {
        orientationState.resetOrientation();
    }

    @Override
    public void onReceiveMessage(String message) {

    }

    @Override
    public void onShareClick() {
        // Needs rkParams from the intent to be non-null.
        new ShareDialog(Rk46LivePlayActivity.this, rkParams.getShareParams()).show();
    }

    @Override
    public void onSwitchClick() {
        // Swaps whichever way the views sit now: fullscreen goes off when the texture returns to
        // the doc area and on otherwise; landscape mode is set true both ways.
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(textureView);
            videoContainer.getContentView().addView(videoWebView);
            setFullscreenMode(false);
            operationLayout.setLandscapeMode(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoWebView);
            videoContainer.getContentView().addView(textureView);
            setFullscreenMode(true);
            operationLayout.setLandscapeMode(true);
        }
    }

    @Override
    public void onPushStatusCb(boolean isPush) {

    }

    @Override
    public void onStateChanged(boolean enabled) {

    }

    @Override
    public void onMeetingEvent(int eventType) {

    }

    @Override
    public void onAgreeMeeting(String message) {

    }

    @Override
    public void onPostNativeMsg(String msg) {

    }

    @Override
    public void onBackClick() {
        // In normal style back stops and finishes; in large style it toggles the orientation lock
        // instead of leaving.
        if (windowStyle == RkWindowStyle.NORMAL) {
            stopPlayback();
            finish();
        } else {
            if (orientationState.isLandscapeLocked()) {
                orientationState.unlockOrientation();
            } else {
                orientationState.lockOrientation();
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean hasNetwork, boolean isWifi) {
        super.onNetworkChanged(hasNetwork, isWifi);
        if (!hasNetwork) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContentText(R.string.cc_no_network).setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            // With autoPlay false, onPrepared leaves a newly prepared stream paused.
            autoPlay = false;
            pausePlayback();
        } else if (!isWifi) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContentText(R.string.cc_is_wifi).setOperateText(R.string.cc_go_on);
            toastLayout.setVisibility(View.VISIBLE);
            autoPlay = false;
            pausePlayback();
        } else {
            operationLayout.setVisibility(View.VISIBLE);
            toastLayout.setVisibility(View.GONE);
            autoPlay = true;
            // On Wi-Fi playback resumes and the stream is reloaded from its current source.
            resumePlayback();
            reloadStream();
        }
    }

    @Override
    public void onOperateClick(int action) {
        // 2 resumes, 1 reloads, 3 stops and finishes; every action, any other value included,
        // hides the toast and shows the operation bar.
        if (2 == action) {
            autoPlay = true;
            resumePlayback();
        } else if (1 == action) {
            autoPlay = true;
            reloadStream();
        } else if (3 == action) {
            setPortraitLock();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLandscape() {
        super.onLandscape();
        // Does nothing when already large, so repeated landscape events don't redo the layout.
        if(windowStyle == RkWindowStyle.LARGE)
            return;
        enterLargeMode();
    }

    @Override
    public void onReverseLandscape() {
        super.onReverseLandscape();
        if(windowStyle == RkWindowStyle.LARGE)
            return;
        enterLargeMode();
    }

    @Override
    public void onPortrait() {
        super.onPortrait();
        // Does nothing when already normal.
        if(windowStyle == RkWindowStyle.NORMAL)
            return;
        enterNormalMode();
    }

    //endregion

    //region 状态

    public final PlayerListener playerListener = new PlayerEventListener();
    /**
     * Bound to this activity in setupListeners and shared by both web views.
     */
    public final LiveJsBridge jsBridge = new LiveJsBridge();
    /**
     * Runs the delayed small-window placement; emptied in onDestroy.
     */
    public final Handler layoutHandler = new Handler();
    /**
     * Starts NORMAL; only enterLargeMode and enterNormalMode change it.
     */
    public RkWindowStyle windowStyle = RkWindowStyle.NORMAL;
    /**
     * Read by onPrepared to decide between start and pause.
     */
    public boolean autoPlay = true;

    //endregion

    //region 流程

    private void setLandscapeLock() {
        // Only cancels pending live-status polls; called from onDestroy and pausePlayback.
        pollHandler.removeCallbacksAndMessages(null);
    }

    private void setReverseLandscapeLock() {
        // Swaps the two views whichever way they sit and keeps fullscreen on in both directions.
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(textureView);
            videoContainer.getContentView().addView(videoWebView);
            setFullscreenMode(true);
            operationLayout.setLandscapeMode(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoWebView);
            videoContainer.getContentView().addView(textureView);
            setFullscreenMode(true);
            operationLayout.setLandscapeMode(true);
        }
    }

    private void setPortraitLock() {
        // Stops playback and finishes the screen.
        stopPlayback();
        finish();
    }

    private void enterLargeMode() {
        // windowStyle is set before the early return below, so it reads LARGE even when that
        // branch leaves the layout unchanged.
        windowStyle = RkWindowStyle.LARGE;
        int width, height;
        // 横屏时屏幕宽高互换
        width = screenHeight;
        // On a 1080x1920 portrait screen width becomes 1920 and height 1080; with a 300x200
        // window, 60 px status bar and 3x density (20 dp = 60 px, 50 dp = 150 px), x is 1920 - 300
        // - 60 = 1560 and y is 1080 - 60 - 200 - 150 = 670.
        height = screenWidth;
        RelativeLayout.LayoutParams params;
        // Only videoWebView is ever added to docContainer, so after this branch or the swap below
        // the share page fills the screen.
        if (docContainer.getChildAt(0) instanceof WebView) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(params);
            setFullscreenMode(true);
            videoContainer.setPosition(width - videoContainer.getWidth() - DisplayUtils.dpToPx(this, 20.0F), height - statusBarHeight - videoContainer.getHeight() - DisplayUtils.dpToPx(this, 50.0F),
                    DisplayUtils.dpToPx(this, 20.0F), DisplayUtils.dpToPx(this, 50.0F));
            // The chat area is hidden in large mode and shown again in enterNormalMode.
            chatContainer.setVisibility(View.GONE);
        } else {
            // Skips the swap if either container has no child to remove.
            if (docContainer.getChildCount() <= 0 || videoContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoWebView);
            videoContainer.getContentView().addView(textureView);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(params);
            setFullscreenMode(true);
            videoContainer.setPosition(width - videoContainer.getWidth() - DisplayUtils.dpToPx(this, 20.0F), height - statusBarHeight - videoContainer.getHeight() - DisplayUtils.dpToPx(this, 50.0F),
                    DisplayUtils.dpToPx(this, 20.0F), DisplayUtils.dpToPx(this, 50.0F));
            chatContainer.setVisibility(View.GONE);
        }
        // Large mode hides play, back, switch, fullscreen and share, and keeps more.
        operationLayout.setShowPlay(false).setShowBack(false).setShowSwitch(false).setShowFullscreen(false).setShowShare(false).
                setShowMore(true).setLandscapeMode(true);
    }

    private void enterNormalMode() {
        windowStyle = RkWindowStyle.NORMAL;
        int width, height;
        width = screenWidth;
        height = screenHeight;
        RelativeLayout.LayoutParams params;
        // Puts the texture back in the doc area if the share page is there, so normal mode always
        // shows video at the top.
        if (docContainer.getChildAt(0) instanceof WebView) {
            if (docContainer.getChildCount() <= 0 || videoContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            videoContainer.getContentView().removeViewAt(0);
            docContainer.addView(textureView);
            videoContainer.getContentView().addView(videoWebView);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(params);
            setFullscreenMode(false);
            chatContainer.setVisibility(View.VISIBLE);
            // Uses the same placement values as initVideoContainer.
            videoContainer.setPosition(width - videoContainer.getWidth(), videoHeight,
                    0, height - statusBarHeight - videoHeight - videoContainer.getHeight());
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(params);
            setFullscreenMode(false);
            chatContainer.setVisibility(View.VISIBLE);
            videoContainer.setPosition(width - videoContainer.getWidth(), videoHeight,
                    0, height - statusBarHeight - videoHeight - videoContainer.getHeight());
        }
        // Normal mode shows fullscreen and share again.
        operationLayout.setShowPlay(false).setShowBack(false).setShowSwitch(false).setShowFullscreen(true).setShowShare(true).
                setShowMore(true).setLandscapeMode(true);
    }

    private void pausePlayback() {
        // Only a prepared player is paused, but the operation bar shows paused and polling stops
        // either way.
        if (LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().isPrepared()) {
            LivePlayerManager.getInstance().getPlayer().pause();
            // The started flag is set true on pause and false on resume.
            LivePlayerManager.getInstance().setStarted(true);
        }
        operationLayout.setPlaying(false);
        setLandscapeLock();
    }

    private void resumePlayback() {
        if (LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().isPrepared()) {
            LivePlayerManager.getInstance().getPlayer().start();
            LivePlayerManager.getInstance().setStarted(false);
        }
        operationLayout.setPlaying(true);
        // Starts a fresh poll on each resume; requestLiveStatus cancels any pending one first, so
        // polls don't stack.
        requestLiveStatus();
    }

    private void reloadStream() {
        if (LivePlayerManager.getInstance().hasPlayer()) {
            // Reloads the player's current data source in accurate reload mode.
            LivePlayerManager.getInstance().getPlayer().reload(LivePlayerManager.getInstance().getPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    private void resetPlayer() {
        try {
            if (LivePlayerManager.getInstance().hasPlayer()) {
                // Soft-resets, sets the same source and prepares again asynchronously.
                LivePlayerManager.getInstance().getPlayer().softReset();
                LivePlayerManager.getInstance().getPlayer().setDataSource(LivePlayerManager.getInstance().getPlayer().getDataSource());
                LivePlayerManager.getInstance().getPlayer().prepareAsync();
                // The existing surface is attached again, if there is one.
                if (surface != null)
                    LivePlayerManager.getInstance().getPlayer().setSurface(surface);
            }
        } catch (IOException e) {
            // A failed setDataSource shows the connect-error toast with a reload action.
            e.printStackTrace();
            toastLayout.setContentText(R.string.cc_connect_error).setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
        }
    }

    private void stopPlayback() {
        // With nothing prepared, a stop does nothing.
        if (!LivePlayerManager.getInstance().isPrepared()) {
            return;
        }
        if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().getPlayer().stop();
        }
        // Clearing the flag lets the next '1' state reopen the stream.
        LivePlayerManager.getInstance().setPrepared(false);
    }

    //endregion

    //region 轮询

    public final Handler pollHandler = new Handler();
    /**
     * Posted every 10 s by onLiveStatus; each run sends one new status request.
     */
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLiveStatus(Rk46LivePlayActivity.this);
        }
    };

    private void requestLiveStatus() {
        // Without liveParams no poll is sent or scheduled.
        if (liveParams == null) {
            return;
        }
        // Removes any queued poll so only one chain runs.
        pollHandler.removeCallbacksAndMessages(null);
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        String version = "v2";
        // Hour-precision stamp, so the signature input changes once an hour.
        String time = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        // Keys are appended in alphabetical order, each with a leading &, followed by a fixed
        // suffix; the same time and version values go with the request.
        String sign = BookUtils.sign(new StringBuilder()
                .append("&courseId=").append(liveParams.getCourseId())
                .append("&fid=").append(fid)
                .append("&liveId=").append(liveParams.getSub_roomid())
                .append("&puid=").append(puid)
                .append("&roomId=").append(liveParams.getRoomid())
                .append("&time=").append(time)
                .append("&version=").append(version)
                .append("[SIGN_SALT_PLACEHOLDER]")
                .toString());
        ApiClients.createRequest("https://course-live.example/")
                .create(LiveApi.class)
                .fetchLiveStatus(liveParams.getCourseId(), liveParams.getRoomid(), liveParams.getSub_roomid(), puid, fid, time, version, sign)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringResource) {
                        // A failed response schedules nothing, since only onLiveStatus posts the
                        // next poll.
                        if (stringResource.isSuccess()) {
                            dispatchLiveStatus(Rk46LivePlayActivity.this, stringResource.data);
                        }
                    }
                });
    }

    private void onLiveStatus(String json) {
        // A dead activity also ends the poll chain here.
        if (ImageLoader2.isActivityDead(this)) {
            return;
        }
        String state = parseLiveState(json);
        // '0' means not started: the message is shown and playback stops, while polling goes on.
        if ("0".equals(state)) {
            loadingBar.setVisibility(View.GONE);
            toastLayout.setContentText(R.string.ys_live_not_start).setOperateText(R.string.comment_closed);
            toastLayout.setVisibility(View.VISIBLE);
            stopPlayback();
        } else if ("1".equals(state)) {
            // Opens the stream only while not prepared, so repeated '1' polls don't reopen it.
            if (!LivePlayerManager.getInstance().isPrepared()) {
                loadingBar.setVisibility(View.VISIBLE);
                startRtmpPlayback();
                // Hidden right after the asynchronous prepare starts; buffering callbacks show it
                // again as needed.
                loadingBar.setVisibility(View.GONE);
            }
        } else if ("3".equals(state)) {
            loadingBar.setVisibility(View.GONE);
            toastLayout.setContentText(R.string.ys_live_finish).setOperateText(R.string.comment_closed);
            toastLayout.setVisibility(View.VISIBLE);
            // A finished live locks the small window and stops playback.
            videoContainer.setLocked(true);
            stopPlayback();
        }
        // 直播未结束时继续轮询状态
        if (!"3".equals(state)) {
            // Every state but '3', including '-1' from a parse failure, schedules another poll in
            // 10 000 ms.
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler.postDelayed(pollRunnable, 10000L);
        }
    }

    private void startRtmpPlayback() {
        // An empty pull address skips opening.
        if (StringUtils3.isNotEmpty(liveParams.getPull_rtmp())) {
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().open(liveParams.getPull_rtmp());
                LivePlayerManager.getInstance().getPlayer().prepareAsync();
                // Prepared is set as soon as preparation starts, not when onPrepared fires.
                LivePlayerManager.getInstance().setPrepared(true);
            }
        }
    }

    private String parseLiveState(String json) {
        try {
            // Reads the data field as a string, giving an empty string when it is missing.
            String dataJson = new JSONObject(json).optString("data");
            Rk46LiveStatus status = JsonParser.getInstance().fromJson(dataJson, Rk46LiveStatus.class);
            // A null status throws here and is caught below like any parse error.
            return status.getState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // '-1' matches none of the handled states, so onLiveStatus only schedules the next poll.
        return "-1";
    }

    //endregion

    //region Getter/Setter

    public static void refreshLiveStatus(Rk46LivePlayActivity activity) { activity.requestLiveStatus(); }

    /**
     * PlayerEventListener.onError reaches resetPlayer through this accessor.
     */
    public static void resetPlayerOnError(Rk46LivePlayActivity activity) { activity.resetPlayer(); }

    /**
     * Used by the drag listener to swap the views.
     */
    public static void onDragSwap(Rk46LivePlayActivity activity) { activity.setReverseLandscapeLock(); }

    /**
     * Read by onPrepared in the listener.
     */
    public static boolean isAutoPlay(Rk46LivePlayActivity activity) { return activity.autoPlay; }

    public static RkToastLayout getToastLayout(Rk46LivePlayActivity activity) { return activity.toastLayout; }

    public static int getScreenWidth(Rk46LivePlayActivity activity) { return activity.screenWidth; }

    public static RkDragContainer getVideoContainer(Rk46LivePlayActivity activity) { return activity.videoContainer; }

    public static int getVideoHeight2(Rk46LivePlayActivity activity) { return activity.videoHeight; }

    public static ProgressBar getLoadingBar(Rk46LivePlayActivity activity) { return activity.loadingBar; }

    public static int getScreenHeight(Rk46LivePlayActivity activity) { return activity.screenHeight; }

    public static int getStatusBarHeight(Rk46LivePlayActivity activity) { return activity.statusBarHeight; }

    public static SurfaceTexture getSurfaceTexture(Rk46LivePlayActivity activity) { return activity.surfaceTexture; }

    public static Surface getSurface(Rk46LivePlayActivity activity) { return activity.surface; }

    /**
     * The status observer passes the response body in through here.
     */
    public static void dispatchLiveStatus(Rk46LivePlayActivity activity, String json) { activity.onLiveStatus(json); }

    public static SurfaceTexture setSurfaceTexture(Rk46LivePlayActivity activity, SurfaceTexture st) { activity.surfaceTexture = st; return st; }

    public static Surface setSurface3(Rk46LivePlayActivity activity, Surface s) { activity.surface = s; return s; }

    //endregion

    //region 工具

    private String buildViewerUrl() {
        // An empty viewer URL gives an empty result, and so does a malformed one via the catch
        // below.
        String base = liveParams.getViewer_url();
        if (StringUtils3.isEmpty(base)) {
            return "";
        }
        try {
            URL url = new URL(base);
            String query = url.getQuery();
            if (StringUtils3.isEmpty(query)) {
                // With no query, info becomes the only parameter.
                return base + "?info=" + encodeUserInfo();
            }
            StringBuilder sb = new StringBuilder();
            boolean exist = false;
            // For the query a=1&info=old the loop builds a=1&info=<encoded>& and sets exist; for
            // a=1 alone exist stays false.
            for (String pair : query.split("&")) {
                // Matches only pairs that start with info=, so a key such as userinfo= is copied
                // unchanged.
                if (pair.indexOf("info=") == 0) {
                    exist = true;
                    sb.append("info=").append(encodeUserInfo()).append("&");
                } else {
                    sb.append(pair).append("&");
                }
            }
            if (exist) {
                // Drops the trailing & added after the last pair.
                String newQuery = sb.substring(0, sb.length() - 1);
                // Keeps everything before the first ? and attaches the rebuilt query.
                return base.split("\\?")[0] + "?" + newQuery;
            }
            // A query without info keeps its pairs and gets info appended.
            return base + "&info=" + encodeUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String buildShareUrl(String base) {
        try {
            URL url = new URL(base);
            String host = url.getHost();
            // Keeps only the host and serves the fixed share path over HTTPS.
            return "https://" + host + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when base is empty or malformed.
        return "";
    }

    private String encodeUserInfo() {
        String info = "";
        try {
            JSONObject object = new JSONObject();
            // Uses the current account's id, name and picture.
            object.put("uid", AccountManager.getInstance().getCurrentAccount().getUid());
            object.put("name", AccountManager.getInstance().getCurrentAccount().getName());
            object.put("avatar", AccountManager.getInstance().getCurrentAccount().getPic());
            // The JSON is UTF-8 encoded, Base64'd on one line (NO_WRAP), then URL-encoded, since
            // Base64 output can contain +, / and =.
            info = URLEncoder.encode(Base64.encodeToString(object.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string if any step throws.
        return info;
    }

    /**
     * Returns null once releaseVideoWebView has run; callers check for that.
     */
    public static WebView getVideoWebView(Rk46LivePlayActivity activity) { return activity.videoWebView; }

    public static WebView getChatWebView(Rk46LivePlayActivity activity) { return activity.chatWebView; }

    //endregion

    //region 释放

    private void releaseChatWebView() {

        if (chatWebView != null) {
            // Loads a blank page and clears history before destroy.
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            chatWebView.clearHistory();

            ViewParent parent = chatWebView.getParent();
            // The parent may be the chat container.
            if (parent != null) {
                ((ViewGroup) parent).removeView(chatWebView);
            }
            chatWebView.destroy();
            // Nulling the field makes getChatWebView checks skip later calls.
            chatWebView = null;
        }
    }

    private void releaseVideoWebView() {

        if (videoWebView != null) {
            // Same teardown order as for the chat view.
            videoWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            videoWebView.clearHistory();

            ViewParent parent = videoWebView.getParent();
            // The parent may be docContainer or the small window's content view, depending on the
            // last swap.
            if (parent != null) {
                ((ViewGroup) parent).removeView(videoWebView);
            }
            videoWebView.destroy();
            // Nulling the field makes onPostMsg skip later messages.
            videoWebView = null;
        }
    }

    //endregion
}
