/*
 * Plays back a recorded live lesson, either a remote stream or a local folder holding a video and
 * web pages. Portrait shows the video above a chat page, with a draggable small window holding a
 * second page; landscape lets the video and that page trade places between the large area and the
 * small window. Startup reads the intent, builds views and listeners, registers with the shared
 * ReplayPlayerManager, then asks for permissions, and only a granted result starts playback
 * through playUrl. After that, a one-second handler loop in updateProgress mirrors the position
 * into the control bar and chat page. The last position is stored per account, course and chapter
 * in shared preferences, so a later visit resumes there.
 */
package com.elnoren.mobile.valsazo;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.study.account.AccountManager;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import app.live.player.PlayerListener;
import app.live.player.ReplayPlayerManager;
import useragent.UserAgentHelper;
import app.valsazo.ui.ShareDialog;
import app.valsazo.ui.TimeFormatUtils;
import app.valsazo.ui.LiveWebCallback;
import app.valsazo.ui.LiveJsBridge;
import app.web.view.ReportingWebViewClient;
import app.net.http2.StatusBarUtil;
import app.net.http2.DisplayUtils;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.log.Logger;
import app.permission.request.PermissionRequester;
import app.permission.request.PermissionResult;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * Implements three callback interfaces. LiveWebCallback receives calls coming from the page
 * bridge, OperationListener receives taps from the control bar, and ToastActionListener receives
 * the toast's action button.
 */
public class Rk46LiveReplayActivity extends RkBaseLiveActivity
        implements LiveWebCallback, RkReplayOperationLayout.OperationListener, RkToastLayout.ToastActionListener {

    /**
     * Name of the preference file that holds saved playback positions; getPrefs opens it and
     * buildPlaybackKey supplies the keys.
     */
    public static final String PREFS_NAME = "rk_46_replay";
    /**
     * Prefix for every position key built by buildPlaybackKey.
     */
    public static final String PREFS_KEY_PREFIX = "rk_sp_key_";
    /**
     * When IS_LOCAL_EXTRA is true, this extra must carry a Rk46LocalParams, because
     * loadIntentParams casts it and reads it without a null check.
     */
    public static final String LOCAL_PARAMS_EXTRA = "local_params";
    /**
     * Read once in loadIntentParams; when absent it defaults to false, which selects the remote
     * "rk_params"/"live_params" extras.
     */
    public static final String IS_LOCAL_EXTRA = "is_local";

    /**
     * Chooses between local file playback and remote playback. Permission requests, page URLs,
     * playUrl and network handling all branch on it.
     */
    public boolean isLocal;

    /**
     * Created lazily by getPrefs; read nowhere else directly.
     */
    public SharedPreferences prefs;
    /**
     * Position in ms that onPrepared seeks to. It is loaded from preferences at start, then
     * overwritten on every pause and every progress tick that has a nonzero position.
     */
    public long savedPosition;

    /**
     * Created in loadIntentParams, which runs before requestPermissions uses it.
     */
    public PermissionRequester permissionHelper;

    //kspplayer seek position
    public long playbackPosition;

    //kspplayer render view.
    public TextureView videoTexture;

    /**
     * Created from the texture the first time it becomes available and handed to the player. It is
     * released and nulled when the texture is destroyed, and resetPlayer reattaches it after a
     * reset.
     */
    public Surface videoSurface;

    /**
     * Measured once in portrait terms by initScreenSize; enterLargeWindow swaps width and height
     * to get landscape sizes instead of measuring again.
     */
    public int statusBarHeight;
    public int screenWidth;
    public int screenHeight;

    public RkReplayOperationLayout operationLayout;
    /**
     * Shows network and error prompts. Its action button reports back to this activity, and
     * onOperateClick hides it again.
     */
    public RkToastLayout toastLayout;
    public ProgressBar loadingBar;
    /**
     * Wraps docContainer. Its height is videoHeight in portrait and match_parent in landscape.
     */
    public RelativeLayout docLayout;
    /**
     * Holds exactly one child at index 0, either videoTexture or shareWebView. The swap code tells
     * the two apart with instanceof WebView.
     */
    public RelativeLayout docContainer;
    /**
     * Hidden in landscape and shown again in portrait.
     */
    public RelativeLayout chatContainer;
    /**
     * Loads pageUrl and receives position updates and show/hide notices through javascript: calls.
     * Every caller checks it for null, because releaseChatWebView clears it.
     */
    public WebView chatWebView;
    /**
     * The small draggable window. Its content view holds the other of the two swappable views, the
     * one not in docContainer.
     */
    public RkDragContainer dragContainer;//video or share
    /**
     * Receives messages relayed from the chat page through onPostMsg.
     */
    public WebView shareWebView;

    /**
     * For local playback it is the folder's index.html; for remote playback it is built by
     * buildPlaybackUrl, and it is an empty string when that fails.
     */
    public String pageUrl;//chat 页面地址
    public String topic;
    /**
     * courseId and chapterId both go into the preference key, so they must be set before
     * buildPlaybackKey is called.
     */
    public String courseId;
    public String chapterId;
    public RkParams rkParams;
    public Rk46LiveParams liveParams;
    public Rk46LocalParams localParams;
    /**
     * Placeholder only; initScreenSize replaces it with a 16:9 height derived from the screen
     * width before any layout uses it.
     */
    public int videoHeight = 600;

    //auto play when get into or resume the activity.
    public boolean autoPlay = true;

    /**
     * Registered with the shared manager in registerPlayerListeners and removed in onDestroy,
     * before the player is released.
     */
    public final PlayerListener playerListener = new ReplayPlayerListener();
    /**
     * Exposed as "bridge" to both web views, and bound to this activity in initListeners.
     */
    public final LiveJsBridge jsBridge = new LiveJsBridge();
    /**
     * progressHandler drives the one-second progress loop. delayHandler only carries the 300 ms
     * layout pass and is cleared in onDestroy.
     */
    public final Handler progressHandler = new Handler();
    public final Handler delayHandler = new Handler();
    public final ProgressTask progressTask = new ProgressTask();

    /**
     * NORMAL is the portrait layout and LARGE is landscape. Back handling and the orientation
     * callbacks read it to decide what to do.
     */
    public RkWindowStyle windowStyle = RkWindowStyle.NORMAL;

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key into the same handleBack logic the base class uses.
        handleBack();
    }

    @Override
    public void handleBack() {
        // In portrait, back saves the position and leaves. In landscape it only rotates back: a
        // reversed orientation is undone with restoreReversed, any other with restorePortrait.
        if (windowStyle == RkWindowStyle.NORMAL) {
            // commit() writes synchronously, so the position is on disk before stopPlayer and
            // finish run.
            getPrefs().edit().putLong(buildPlaybackKey(), playbackPosition).commit();
            stopPlayer();
            finish();
        } else if (orientationState.isReversed()) {
            orientationState.restoreReversed();
        } else {
            orientationState.restorePortrait();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the replay is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_replay);
        // initAll looks up views, so the content view must be set first.
        initAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web views are detached and destroyed first, and the pending layout runnable is
        // dropped. The listener is removed before the shared player is released, so its callbacks
        // stop reaching this activity.
        releaseChatWebView();
        releaseShareWebView();
        delayHandler.removeCallbacksAndMessages(null);
        ReplayPlayerManager.getInstance().removeListener(playerListener);
        ReplayPlayerManager.getInstance().release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pausePlayback records the current position into playbackPosition and savedPosition, and
        // onResume's resumePlayback seeks back to it.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    public void onNetworkChanged(boolean connected, boolean wifi) {
        super.onNetworkChanged(connected, wifi);
        // Local files do not depend on the network, so connectivity changes are ignored for them.
        if (isLocal) {
            return;
        }
        // With no connection the controls are replaced by a toast with a reload action. autoPlay
        // is cleared so a later onPrepared pauses instead of starting.
        if (!connected) {//无网络
            operationLayout.setVisibility(View.GONE);
            toastLayout.setMessageRes(R.string.cc_no_network).setActionRes(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);

            autoPlay = false;
            pausePlayback();
        } else if (!wifi) {//非wifi
            operationLayout.setVisibility(View.GONE);
            toastLayout.setMessageRes(R.string.cc_is_wifi).setActionRes(R.string.cc_go_on);
            toastLayout.setVisibility(View.VISIBLE);

            autoPlay = false;
            pausePlayback();
        } else {//wifi
            operationLayout.setVisibility(View.VISIBLE);
            toastLayout.setVisibility(View.GONE);

            autoPlay = true;
            resumePlayback();

            if (ReplayPlayerManager.getInstance().isReloading()) {
                resetPlayer();
            }
        }
    }

    /**
     * The order matters. loadIntentParams fills isLocal, the params, pageUrl and the screen sizes
     * that initLayouts needs. initLayouts creates the views that initListeners attaches to. The
     * player must exist before a permission result reaches playUrl.
     */
    private void initAll() {
        loadIntentParams();
        initLayouts();
        initListeners();
        registerPlayerListeners();
        requestPermissions();
    }

    private void requestPermissions() {
        // Results are collected until three have arrived and are then read by index in request
        // order: 0 camera, 1 write storage, 2 read storage.
        List<Boolean> callbackList = new ArrayList<>(3);
        if (isLocal) {
            String[] permissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
            permissionHelper.requestEach(permissions).subscribe(new Consumer<PermissionResult>() {
                @Override
                public void accept(PermissionResult permission) {
                    callbackList.add(permission.granted);
                    // With all three granted, the local video is played. Example: file path
                    // "/sdcard/c1" gives buildMp4Name "/c1.mp4", so the path played is
                    // "/sdcard/c1/c1.mp4".
                    if (callbackList.size() == 3) {
                        if (callbackList.get(0) && callbackList.get(1) && callbackList.get(2)) {
                            if (isLocal) {
                                playUrl(localParams.getFilePath() + buildMp4Name(localParams.getFilePath()));
                            } else {
                                playUrl(liveParams.getM3u8_record_url());
                            }
                        } else {
                            // A storage denial and a camera denial each show their own toast, so
                            // both can appear.
                            if (!callbackList.get(1) || !callbackList.get(2)) {
                                ToastUtils2.show(Rk46LiveReplayActivity.this, R.string.public_permission_external_storage_failed);
                            }
                            if (!callbackList.get(0)) {
                                ToastUtils2.show(Rk46LiveReplayActivity.this, R.string.public_permission_camera);
                            }
                        }
                        // Clearing the list lets a later batch of three results be counted again
                        // from zero.
                        callbackList.clear();
                    }
                }
            });
        } else {
            // Remote playback asks only for the camera, and a grant plays the recorded m3u8 URL
            // from liveParams.
            String[] permissions = new String[]{android.Manifest.permission.CAMERA};
            permissionHelper.requestEach(permissions).subscribe(new Consumer<PermissionResult>() {
                @Override
                public void accept(PermissionResult permission) {
                    if (permission.granted) {
                        if (isLocal) {
                            playUrl(localParams.getFilePath() + buildMp4Name(localParams.getFilePath()));
                        } else {
                            playUrl(liveParams.getM3u8_record_url());
                        }
                    } else {
                        ToastUtils2.show(Rk46LiveReplayActivity.this, R.string.public_permission_camera);
                    }
                }
            });
        }
    }

    private void registerPlayerListeners() {
        // initPlayer must come before addListener, and playUrl later relies on hasPlayer being
        // true.
        ReplayPlayerManager.getInstance().initPlayer(this);
        ReplayPlayerManager.getInstance().addListener(playerListener);
    }

    private void initScreenSize() {
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        screenHeight = DisplayUtils.getScreenHeight(this);
        // 16:9 height from the width, truncated to int; for example, 1080 wide gives (int)(1080 *
        // 9 / 16) = 607.
        videoHeight = (int) (screenWidth * 9.f / 16);
    }

    private void initLayouts() {
        docLayout = findViewById(R.id.rlo_doc);
        docContainer = findViewById(R.id.doc_container);
        // initDocTexture sizes docLayout with videoHeight, so initScreenSize must already have
        // run.
        initDocTexture();

        loadingBar = findViewById(R.id.pb_loading);
        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout.setTitle(topic).setBackVisible(true).setShareVisible(true);
        toastLayout = findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);
        initChatWebView();
        initDragContainer();
    }

    private void initDragContainer() {
        dragContainer = findViewById(R.id.video_container);
        initShareWebView();
        // At start the video fills the main area and the share page sits in the small window.
        dragContainer.getContentView().addView(shareWebView);
        dragContainer.setVisibility(View.INVISIBLE);//默认是直播视频全屏，ppt的视图隐藏，设置它不可见，防止视图点击
        // Posted 300 ms later so the bounds use the container's measured size. Example: screen
        // 1080x1920, status bar 72, videoHeight 607, container 360x240 gives bounds 720, 607, 0
        // and 1920-72-607-240 = 1001.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dragContainer.setPositionBounds(screenWidth - dragContainer.getWidth(), videoHeight,
                        0, (screenHeight - statusBarHeight) -  videoHeight - dragContainer.getHeight());
                // The window stays invisible after its bounds are set; it is shown later through
                // onShowView or a swap.
                dragContainer.setVisibility(View.INVISIBLE);
            }
        }, 300);
    }

    private void initListeners() {
        // getWeakHandler comes from the base class and is passed to the bridge together with this
        // activity.
        jsBridge.bind(this, getWeakHandler());
        operationLayout.setOperationListener(this);
        toastLayout.setActionListener(this);

        videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Only the first availability creates a Surface. If the player already exists it
                // is attached at once; otherwise it is picked up later, for example by
                // resetPlayer.
                if (null == videoSurface) {
                    videoSurface = new Surface(surfaceTexture);
                    if (ReplayPlayerManager.getInstance().hasPlayer()) {
                        ReplayPlayerManager.getInstance().getPlayer().setSurface(videoSurface);
                        ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                // The scaling mode is reapplied when the view size changes while playing.
                if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().getPlayer().isPlaying()) {
                    ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is detached before the Surface is released, so it does not keep a
                // released surface. Returning true tells TextureView to release the SurfaceTexture
                // itself.
                if (ReplayPlayerManager.getInstance().hasPlayer()) {
                    ReplayPlayerManager.getInstance().getPlayer().setSurface(null);
                }
                if (null != videoSurface) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        // A swap request from dragging the small window uses swapContent, which keeps the small
        // window visible.
        dragContainer.setDragListener(new RkDragContainer.DragListener() {
            @Override
            public void onSwapRequested() {
               swapContent();
            }
        });
    }

    @Override
    public void onReverseLandscape() {
        super.onReverseLandscape();
        // Only a real style change re-lays out; repeated landscape events while already LARGE do
        // nothing.
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeWindow();
    }

    @Override
    public void onLandscape() {
        super.onLandscape();
        if (windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        enterLargeWindow();
    }

    @Override
    public void onPortrait() {
        super.onPortrait();
        // A portrait event while already NORMAL does nothing.
        if (windowStyle == RkWindowStyle.NORMAL) {
            return;
        }
        enterNormalWindow();
    }


    @Override
    public void onBackClick() {
        // Same save, stop and finish as handleBack's portrait branch, but with no orientation
        // check.
        getPrefs().edit().putLong(buildPlaybackKey(), playbackPosition).commit();
        stopPlayer();
        finish();
    }

    @Override
    public void onSwapClick() {
        // Both views are removed before either is added back, because a view that still has a
        // parent cannot be added to another container. When the video returns to the main area,
        // onShowView(false) hides the small window; when the share page takes the main area, the
        // small window is shown.
        if (docContainer.getChildAt(0) instanceof WebView) {
            //主页面是share页面
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTexture);
            dragContainer.getContentView().addView(shareWebView);
            onShowView(false);
            operationLayout.setSwapVisible(true);
        } else {//主页面是视频
            //交换主副页面内容
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(shareWebView);
            dragContainer.getContentView().addView(videoTexture);
            onShowView(true);
            operationLayout.setSwapVisible(true);
        }
    }

    @Override
    public void onShareClick() {
        //分享
        if (rkParams != null) {
            ShareDialog dialog = new ShareDialog(this, rkParams.getShareParams());
            dialog.show();
        }
    }

    @Override
    public void onPlayPauseChanged(boolean isChecked) {
        // A checked toggle means play and an unchecked one means pause.
        if (isChecked) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void onVideoVisibilityChanged(boolean isVideoVisible) {
        RelativeLayout docContainer = this.docContainer;
        // If the share page is already the main view, only the small video window is shown or
        // hidden. Otherwise the views are swapped first, so the share page becomes main and the
        // video small, and then the visibility is applied.
        if (docContainer.getChildAt(0) instanceof WebView) {
            //主页面是share页面
            onShowView(true);
            dragContainer.setVisibility(isVideoVisible ? View.VISIBLE : View.GONE);
        } else {//主页面是视频
            //交换主副页面内容
            this.docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            this.docContainer.addView(shareWebView);
            dragContainer.getContentView().addView(videoTexture);
            onShowView(true);
            dragContainer.setVisibility(isVideoVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCloseClick() {
        orientationState.toggleScreen();
    }

    @Override
    public void onOperateClick(int flag) {
        // Flag 2 resumes and flag 1 reloads the same source; both set autoPlay again. With any
        // flag the toast is hidden and the controls return.
        if (2 == flag) {
            autoPlay = true;
            resumePlayback();
        } else if (1 == flag) {
            autoPlay = true;
            reloadPlayer();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSeekTo(long position) {
        //播放结束后直接拖动时间轴播放情况在pause时保存位置的影响
        if (ReplayPlayerManager.getInstance().hasPlayer() && !ReplayPlayerManager.getInstance().getPlayer().isPlaying() &&
                (ReplayPlayerManager.getInstance().getPlayer().getDuration() - position) < 500) {
            playbackPosition = 0;
        } else {
            playbackPosition = position;
        }
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            ReplayPlayerManager.getInstance().getPlayer().seekTo(position);
            operationLayout.setProgress(position).setDuration(ReplayPlayerManager.getInstance().getPlayer().getDuration());
        }
    }

    @Override
    public void onSeekDelta(float delta) {
        // The gesture delta is scaled by 60 into ms; for example, a delta of 100 moves by 6000 ms.
        // The result is clamped to 0 here and to the duration once a player exists.
        playbackPosition += delta * 60;
        if (playbackPosition < 0) {
            playbackPosition = 0;
        }
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            if (playbackPosition > ReplayPlayerManager.getInstance().getPlayer().getDuration()) {
                playbackPosition = ReplayPlayerManager.getInstance().getPlayer().getDuration();
            }
            // Both the current time and the total are formatted, joined with "/", and shown
            // together with the bar's progress and duration.
            String currentProfile = TimeFormatUtils.formatMinutesSeconds(playbackPosition);
            String totalProfile = TimeFormatUtils.formatMinutesSeconds(ReplayPlayerManager.getInstance().getPlayer().getDuration());
            ReplayPlayerManager.getInstance().getPlayer().seekTo(playbackPosition);
            operationLayout.setTimeText(currentProfile + "/" + totalProfile).setProgress(playbackPosition).setDuration(ReplayPlayerManager.getInstance().getPlayer().getDuration());
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            // If the source has not been marked prepared yet, changing the speed also starts
            // preparation.
            ReplayPlayerManager.getInstance().getPlayer().setSpeed(speed);
            if (!ReplayPlayerManager.getInstance().isPrepared()) {
                ReplayPlayerManager.getInstance().getPlayer().prepareAsync();
            }
        }
    }

    /**
     * Same exchange as onSwapClick, except that onShowView(true) is used in both directions, so
     * the small window stays visible after a drag swap.
     */
    private void swapContent() {
        if (docContainer.getChildAt(0) instanceof WebView) {
            //主页面是share页面
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(videoTexture);
            dragContainer.getContentView().addView(shareWebView);
            onShowView(true);
            operationLayout.setSwapVisible(true);
        } else {//主页面是视频
            //交换主副页面内容
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            docContainer.addView(shareWebView);
            dragContainer.getContentView().addView(videoTexture);
            onShowView(true);
            operationLayout.setSwapVisible(true);
        }
    }

      /* ***************************************js interface******************************************* */

    @Override
    public void onShowView(boolean show) {
        // Posted to the UI thread because the page bridge can call this from outside it, and both
        // WebView and view calls need the UI thread. The chat page is told "1" or "0" before the
        // small window's visibility changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (getChatWebView(Rk46LiveReplayActivity.this) != null) {
                        getChatWebView(Rk46LiveReplayActivity.this).loadUrl("javascript:viewShowStatusChange('" + "1" + "')");
                    }
                    dragContainer.setVisibility(View.VISIBLE);
                } else {
                    if (getChatWebView(Rk46LiveReplayActivity.this) != null) {
                        getChatWebView(Rk46LiveReplayActivity.this).loadUrl("javascript:viewShowStatusChange('" + "0" + "')");
                    }
                    dragContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPostMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getShareWebView(Rk46LiveReplayActivity.this) != null) {
                    // Relays a message from the chat page to the share page. The text is escaped
                    // first, so quotes or backslashes in it cannot end the single-quoted
                    // JavaScript literal.
                    getShareWebView(Rk46LiveReplayActivity.this).loadUrl("javascript:onMsgRecive('" + escapeJsString(msg) + "')");
                }
            }
        });
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    //***************尚未使用的接口
    @Override
    public void onPostNativeMsg(String msg) {

    }

    @Override
    public void onPushStatusCb(boolean isOn) {
    }

    @Override
    public void onAgreeMeeting(String account) {

    }

    @Override
    public void onMeetingEvent(int status) {
    }

    @Override
    public void onApplyTimeout() {
    }

    @Override
    public void onMuteChanged(boolean mute) {
    }

    @Override
    public void onSwitchChanged(boolean usingFront) {
    }

    /***********************************private methods*************************************/
    private void initChatWebView() {
        chatContainer = findViewById(R.id.chat_container);
        chatWebView = new WebView(getApplicationContext());
        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setSavePassword(false);
        chatWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String oldUserAgent = chatWebView.getSettings().getUserAgentString();
        // The helper escapes non-ASCII characters in the user agent after the app token is
        // appended.
        chatWebView.getSettings().setUserAgentString(UserAgentHelper.escapeNonAscii(oldUserAgent + "ElnoRenStudy"));
        chatWebView.getSettings().setDomStorageEnabled(true);
        chatWebView.getSettings().setUseWideViewPort(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            chatWebView.getSettings().setMixedContentMode(0);
        }
        chatWebView.getSettings().setSavePassword(false);
        chatWebView.setWebViewClient(new ReportingWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every finished page load the chat page is asked to run shareWhiteboard.
                if (getChatWebView(Rk46LiveReplayActivity.this) != null) {
                    getChatWebView(Rk46LiveReplayActivity.this).loadUrl("javascript:shareWhiteboard()");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //Debug或者是Beta版本就忽略证书错误
                if (StudyBuildConfig.DEBUG || StudyBuildConfig.IS_BETA) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });
        // The bridge is added before loadUrl, so page scripts can reach "bridge" from the first
        // load on.
        chatWebView.addJavascriptInterface(jsBridge, "bridge");// 与js交互
        if (chatWebView != null) {
            // pageUrl can be an empty string when buildPlaybackUrl failed.
            chatWebView.loadUrl(pageUrl);//chat url
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        chatWebView.setLayoutParams(params);
        chatContainer.addView(chatWebView);
    }

    private void initDocTexture() {
        // The texture becomes docContainer's only child at full size, while docLayout is capped to
        // the 16:9 video height.
        videoTexture = new TextureView(this);
        //默认在上到下模式下，页面是video+chat的模式，然后video全屏
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        docContainer.addView(videoTexture, params);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
        docLayout.setLayoutParams(params2);
    }

    private void loadIntentParams() {
        permissionHelper = new PermissionRequester(this);
        isLocal = getIntent().getBooleanExtra(IS_LOCAL_EXTRA, false);
        if (isLocal) {
            localParams = (Rk46LocalParams) getIntent().getParcelableExtra(LOCAL_PARAMS_EXTRA);
            pageUrl = "file://"+localParams.getFilePath()+"/index.html";
            topic = localParams.getCourseName();
            courseId = localParams.getCourseId();
            chapterId = localParams.getChapterId();
        } else {
            rkParams = (RkParams) getIntent().getParcelableExtra("rk_params");
            liveParams = (Rk46LiveParams) getIntent().getParcelableExtra("live_params");
            courseId = rkParams.getCourseId();
            chapterId = rkParams.getChapterId();
            // pageUrl needs liveParams, which is read just above.
            pageUrl = buildPlaybackUrl();
            topic = liveParams.getTopic();
        }
        // Must follow the course and chapter assignments because the key includes them. A missing
        // key gives 0, which starts from the beginning.
        savedPosition = getPrefs().getLong(buildPlaybackKey(), 0l);
        initScreenSize();
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            // Opened in private mode once and then reused.
            prefs = getSharedPreferences(PREFS_NAME, 0);
        }
        return prefs;
    }

    private String buildPlaybackKey() {
        // Example: puid 123, course 9 and chapter 4 give "rk_sp_key_123_9_4", so each account and
        // chapter keeps its own position.
        return PREFS_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid() + "_" + courseId + "_" + chapterId;
    }

    private String buildPlaybackUrl() {
        String url = liveParams.getPlayback_url();

        if (StringUtils3.isEmpty(url)) {
            return "";
        }
        try {
            java.net.URL parsedUrl = new URL(url);
            String queryStr = parsedUrl.getQuery();
            if (StringUtils3.isEmpty(queryStr)) {
                return url + "?info=" + buildUserInfoParam();
            } else {
                StringBuilder newQueryStr = new StringBuilder();
                String[] array = queryStr.split("&");
                boolean modify = false;
                for (String param : array) {
                    // Only a parameter that begins with "info=" is replaced, so "userinfo=..." is
                    // kept unchanged.
                    int idx = param.indexOf("info=");
                    if (idx == 0) {//出现info标签，替换其后的值
                        newQueryStr.append("info=");
                        newQueryStr.append(buildUserInfoParam());
                        newQueryStr.append("&");
                        modify = true;
                    } else {//其它标签，拼接到后面
                        newQueryStr.append(param);
                        newQueryStr.append("&");
                    }

                }
                if (modify) {//替换并拼接
                    // Drops the trailing "&" added after the last parameter. Everything before the
                    // first "?" is kept as the base.
                    String suffix = newQueryStr.substring(0, newQueryStr.length() - 1);
                    return url.split("\\?")[0] + "?" + suffix;
                } else {//只拼接
                    return url + "&info=" + buildUserInfoParam();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds {"uid","name","avatar"} from the current account. The UTF-8 bytes are Base64-encoded
     * on one line, then URL-encoded so that "+", "/" and "=" survive in the query. Any failure
     * gives "".
     */
    private String buildUserInfoParam() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", AccountManager.getInstance().getAccount().getUid());
            object.put("name", AccountManager.getInstance().getAccount().getName());
            object.put("avatar", AccountManager.getInstance().getAccount().getPic());
            return URLEncoder.encode(Base64.encodeToString(object.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initShareWebView() {
        shareWebView = new WebView(getApplicationContext());
        shareWebView.getSettings().setJavaScriptEnabled(true);
        shareWebView.getSettings().setSavePassword(false);
        shareWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        // Unlike the chat view, this view lets scripts open windows automatically.
        shareWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        shareWebView.getSettings().setUseWideViewPort(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            shareWebView.getSettings().setMixedContentMode(0);
        }
        shareWebView.setWebViewClient(new ReportingWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //Debug或者是Beta版本就忽略证书错误
                if (StudyBuildConfig.DEBUG || StudyBuildConfig.IS_BETA) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });
        // The same bridge object is shared with the chat view, so both pages call into this
        // activity.
        shareWebView.addJavascriptInterface(jsBridge, "bridge");// 与js交互

        // Local lessons load share.html from the lesson folder; remote ones derive it from
        // pageUrl's host.
        if (isLocal) {
            if (shareWebView != null) {
                String url = "file://"+localParams.getFilePath() + "/share.html";
                shareWebView.loadUrl(url);
            }
        } else {
            if (shareWebView != null) {
                String url = buildShareUrl(pageUrl);
                shareWebView.loadUrl(url);
            }
        }
    }

    private String buildShareUrl(String url) {
        try {
            java.net.URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            return "https://" + host + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the part from the last "/" on, plus ".mp4"; for example, "/a/b/lesson" gives
     * "/lesson.mp4". A path ending in "/" gives "/.mp4".
     */
    private String buildMp4Name(String url) {
        //url为null 或者找不到 url 最后一个"/" 就返回空
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int startIdx = url.lastIndexOf("/");
        if (startIdx < 0) {
            return "";
        }
        return url.substring(startIdx) + ".mp4";
    }

    /**
     * An empty path is ignored. Local files are set directly as a Uri, while remote URLs go
     * through the manager's open. The prepared flag is set right after prepareAsync is called, not
     * when onPrepared arrives. Exceptions are only logged under "live_tag".
     */
    private void playUrl(String videoPath) {
        try {
            if (TextUtils.isEmpty(videoPath)) {
                return;
            }
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                if (isLocal) {
                    ReplayPlayerManager.getInstance().getPlayer().setDataSource(this, Uri.parse(videoPath));
                } else {
                    ReplayPlayerManager.getInstance().open(videoPath);
                }
                ReplayPlayerManager.getInstance().getPlayer().prepareAsync();
                ReplayPlayerManager.getInstance().setPrepared(true);
            }
        } catch (Exception e) {
            Logger.error("live" + "_tag", Log.getStackTraceString(e));
        }
    }

    /**
     * pause() is called only after playUrl has marked the source prepared. If the player has
     * stopped within 500 ms of the end, the bar shows full and the position resets to 0; for
     * example, a duration of 60000 and a position of 59700 give 300 < 500. The result is copied to
     * savedPosition, and the progress loop is stopped.
     */
    private void pausePlayback() {
        if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().isPrepared()) {
            ReplayPlayerManager.getInstance().getPlayer().pause();
        }
        operationLayout.setPlaying(false);
        if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().getPlayer().isPlaying() == false &&
                (ReplayPlayerManager.getInstance().getPlayer().getDuration() - ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition() < 500)) {
            operationLayout.setProgress(ReplayPlayerManager.getInstance().getPlayer().getDuration());
            playbackPosition = 0;
        } else {
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                playbackPosition = ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition();
            }
        }
        savedPosition = playbackPosition;
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            operationLayout.setDuration(ReplayPlayerManager.getInstance().getPlayer().getDuration());
        }
        stopProgressUpdates();
    }

    private void stopProgressUpdates() {
        progressHandler.removeCallbacks(progressTask);
    }

    /**
     * start() runs only once the source is marked prepared. The player then seeks to
     * playbackPosition, or to 0 when that is not positive, and the progress loop restarts.
     */
    private void resumePlayback() {
        if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().isPrepared()) {
            ReplayPlayerManager.getInstance().getPlayer().start();
        }
        if (playbackPosition > 0) {
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().seekTo(playbackPosition);
            }
        } else {
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().seekTo(0);
            }
        }
        operationLayout.setPlaying(true);
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            operationLayout.setDuration(ReplayPlayerManager.getInstance().getPlayer().getDuration());
        }
        updateProgress();
    }

    /**
     * Reopens the current source after a soft reset and reattaches the surface if one exists. It
     * runs when wifi returns while the reloading flag is set, and for player errors other than the
     * two handled in onError. An IOException shows the reload toast.
     */
    private void resetPlayer() {
        try {
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                ReplayPlayerManager.getInstance().getPlayer().softReset();
                String videoPath = ReplayPlayerManager.getInstance().getPlayer().getDataSource();
                ReplayPlayerManager.getInstance().getPlayer().setDataSource(videoPath);
                ReplayPlayerManager.getInstance().getPlayer().prepareAsync();
                if (null != videoSurface) {
                    ReplayPlayerManager.getInstance().getPlayer().setSurface(videoSurface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            toastLayout.setMessageRes(R.string.cc_connect_error).setActionRes(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
        }
    }

    private void reloadPlayer() {
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            String videoPath = ReplayPlayerManager.getInstance().getPlayer().getDataSource();
            // Reloads the same data source in accurate mode; onOperateClick calls this for flag 1.
            ReplayPlayerManager.getInstance().getPlayer().reload(videoPath, false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    private void stopPlayer() {
        // Both manager flags are cleared before stop(), so later pause and start calls skip the
        // player and onNetworkChanged does not reset it.
        ReplayPlayerManager.getInstance().setPrepared(false);
        ReplayPlayerManager.getInstance().setReloading(false);
        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            ReplayPlayerManager.getInstance().getPlayer().stop();
        }
    }

    private void releaseChatWebView() {
        if(chatWebView != null) {
            // The view is blanked and its history cleared, then it is detached from its current
            // parent and destroyed. Nulling the field makes a repeat call do nothing and makes the
            // null checks elsewhere skip it.
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            chatWebView.clearHistory();
            //清除父节点
            ViewParent parent =  chatWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(chatWebView);
            }
            chatWebView.destroy();
            chatWebView = null;
        }
    }

    private void releaseShareWebView() {
        if(shareWebView != null) {
            shareWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            shareWebView.clearHistory();
            //清除父节点
            ViewParent parent = shareWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(shareWebView);
            }
            shareWebView.destroy();
            shareWebView = null;
        }
    }

    private void enterLargeWindow() {
        windowStyle = RkWindowStyle.LARGE;
        // Landscape sizes come from swapping the portrait ones; for example, 1080x1920 portrait
        // gives W 1920 and H 1080.
        int screenW = screenHeight;
        int screenH = screenWidth;

        //如果当前主页面是share页面, 副视频
        if (docContainer.getChildAt(0) instanceof WebView) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(params);
            onShowView(true);
            //副视图显示在屏幕右下角，距右边20dp, 距底50dp
            dragContainer.setPositionBounds(screenW - dragContainer.getWidth() - DisplayUtils.dp2px(Rk46LiveReplayActivity.this, 20.0F), screenH - statusBarHeight - dragContainer.getHeight() - DisplayUtils.dp2px(Rk46LiveReplayActivity.this, 50.0F),
                    DisplayUtils.dp2px(Rk46LiveReplayActivity.this, 20.0F), DisplayUtils.dp2px(Rk46LiveReplayActivity.this, 50.0F));
            chatContainer.setVisibility(View.GONE);
        } else {//video+ppt
            // If either container is empty there is nothing to exchange, and the method returns
            // with windowStyle already set to LARGE.
            if (docContainer.getChildCount() <= 0 || dragContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            // The share page takes the full-screen main area and the video moves into the small
            // window.
            docContainer.addView(shareWebView);
            dragContainer.getContentView().addView(videoTexture);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(params);
            onShowView(true);
            //副视图显示在屏幕右下角，距右边20dp, 距底50dp
            dragContainer.setPositionBounds(screenW - dragContainer.getWidth() - DisplayUtils.dp2px(Rk46LiveReplayActivity.this, 20.0F), screenH - statusBarHeight - dragContainer.getHeight() - DisplayUtils.dp2px(Rk46LiveReplayActivity.this, 50.0F),
                    DisplayUtils.dp2px(Rk46LiveReplayActivity.this, 20.0F), DisplayUtils.dp2px(Rk46LiveReplayActivity.this, 50.0F));
            chatContainer.setVisibility(View.GONE);
        }
        // Landscape hides the chat and share buttons but keeps back and swap.
        operationLayout.setLockVisible(false).setChatVisible(false).setShareVisible(false).setBackVisible(true).setSwapVisible(true);
    }

    private void enterNormalWindow() {
        windowStyle = RkWindowStyle.NORMAL;
        int screenW = screenWidth;
        int screenH = screenHeight;

        //如果当前主页面是share页面, 副视频
        if (docContainer.getChildAt(0) instanceof WebView) {
            // Returns early if either container is empty, with windowStyle already set to NORMAL.
            if (docContainer.getChildCount() <= 0 || dragContainer.getContentView().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            dragContainer.getContentView().removeViewAt(0);
            // The video moves back to the main area and the share page returns to the small
            // window.
            docContainer.addView(videoTexture);
            dragContainer.getContentView().addView(shareWebView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(params);
            onShowView(false);
            chatContainer.setVisibility(View.VISIBLE);
            //竖屏时候，副视图显示在视频下方右侧
            dragContainer.setPositionBounds(screenW - dragContainer.getWidth(), videoHeight, 0, screenH - statusBarHeight - videoHeight - dragContainer.getHeight());
        } else {//video+ppt
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(params);
            onShowView(false);
            chatContainer.setVisibility(View.VISIBLE);
            //竖屏时候，副视图显示在视频下方右侧
            dragContainer.setPositionBounds(screenW - dragContainer.getWidth(), videoHeight, 0, screenH - statusBarHeight - videoHeight - dragContainer.getHeight());
        }
        // Portrait shows the chat and share buttons again.
        operationLayout.setLockVisible(false).setChatVisible(true).setShareVisible(true).setBackVisible(true).setSwapVisible(true);
    }

    private void updateProgress() {
        // Removing the pending task first keeps at most one tick queued, however often this is
        // called.
        progressHandler.removeCallbacks(progressTask);

        // Once prepared, reaching the last 500 ms of a known duration pauses playback. The return
        // skips the repost, so the loop ends there.
        if (ReplayPlayerManager.getInstance().isPrepared()) {
            if (ReplayPlayerManager.getInstance().hasPlayer() && ReplayPlayerManager.getInstance().getPlayer().getDuration() > 0 &&
                    (ReplayPlayerManager.getInstance().getPlayer().getDuration() - ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition() < 500)) {
                pausePlayback();
                return;
            }
        }

        if (ReplayPlayerManager.getInstance().hasPlayer()) {
            long position = ReplayPlayerManager.getInstance().getPlayer().getCurrentPosition();
            long duration = ReplayPlayerManager.getInstance().getPlayer().getDuration();
            // Ticks with a zero position or duration update nothing but still repost.
            if (position > 0 && duration > 0) {
                playbackPosition = position;
                savedPosition = playbackPosition;
                operationLayout.setProgress(position).setDuration(duration);
                if (chatWebView != null) {
                    //秒
                    chatWebView.loadUrl("javascript:onPlaybackTurnseqCallback('" + position / 1000 + "', '" + duration / 1000 + "')");
                }
            }
        }
        // Reposting every 1000 ms keeps the loop running until pausePlayback or the end-of-media
        // check stops it.
        progressHandler.postDelayed(progressTask, 1000);
    }

    /***************************getter setter**********************************/
    public static WebView getChatWebView(Rk46LiveReplayActivity activity) {
        // These static accessors give the inner classes access to the activity's fields and
        // private methods through one instance argument.
        return activity.chatWebView;
    }

    public static WebView getShareWebView(Rk46LiveReplayActivity activity) {
        return activity.shareWebView;
    }

    public static RkDragContainer getDragContainer(Rk46LiveReplayActivity activity) {
        return activity.dragContainer;
    }

    public static long getSavedPosition(Rk46LiveReplayActivity activity) {
        return activity.savedPosition;
    }

    public static boolean isAutoPlay(Rk46LiveReplayActivity activity) {
        return activity.autoPlay;
    }

    public static void retryPlayer(Rk46LiveReplayActivity activity) {
        activity.resetPlayer();
    }

    public static ProgressBar getLoadingBar(Rk46LiveReplayActivity activity) {
        return activity.loadingBar;
    }

    public static RkToastLayout getToastLayout(Rk46LiveReplayActivity activity) {
        return activity.toastLayout;
    }

    public static Surface getSurface(Rk46LiveReplayActivity activity) {
        return activity.videoSurface;
    }

    public static void onSwapRequest(Rk46LiveReplayActivity activity) {
        activity.swapContent();
    }

    public static void onProgressTick(Rk46LiveReplayActivity activity) {
        activity.updateProgress();
    }

    public static int getVideoHeight(Rk46LiveReplayActivity activity) {
        return activity.videoHeight;
    }

    public static int getStatusBarHeight(Rk46LiveReplayActivity activity) {
        return activity.statusBarHeight;
    }

    public static int getScreenWidth(Rk46LiveReplayActivity activity) {
        return activity.screenWidth;
    }

    public static int getScreenHeight(Rk46LiveReplayActivity activity) {
        return activity.screenHeight;
    }

    public static Surface setSurface(Rk46LiveReplayActivity activity, Surface playerSurface) {
        // Stores the given surface and returns it unchanged.
        activity.videoSurface = playerSurface;
        return playerSurface;
    }

   /* *******************************Internal classes*********************************/

    /*
        * 播放器状态监听器
        * 处理加载进度显示、出错重试等逻辑
        * */
    public class ReplayPlayerListener implements PlayerListener {
        @Override
        public void onReloadStart() {
            // Shows the loading bar and reloads the same data source in accurate mode.
            getLoadingBar(Rk46LiveReplayActivity.this).setVisibility(View.VISIBLE);
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                String videoPath = ReplayPlayerManager.getInstance().getPlayer().getDataSource();
                ReplayPlayerManager.getInstance().getPlayer().reload(videoPath, false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }

        @Override
        public void onReloadSuccess() {
            getLoadingBar(Rk46LiveReplayActivity.this).setVisibility(View.GONE);
        }

        @Override
        public void onBufferingStart() {
            getLoadingBar(Rk46LiveReplayActivity.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            getLoadingBar(Rk46LiveReplayActivity.this).setVisibility(View.GONE);
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onPrepared() {
            // Setting reloading here is what later makes onNetworkChanged reset the player when
            // wifi returns.
            ReplayPlayerManager.getInstance().setReloading(true);
            if (ReplayPlayerManager.getInstance().hasPlayer()) {
                // Stores the video's width through setBufferPercent and its height through
                // setPosition; onVideoSizeChanged compares against these two values.
                ReplayPlayerManager.getInstance().setBufferPercent(ReplayPlayerManager.getInstance().getPlayer().getVideoWidth());
                ReplayPlayerManager.getInstance().setPosition(ReplayPlayerManager.getInstance().getPlayer().getVideoHeight());
                ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                // Resumes at the saved position when there is one, then starts or pauses depending
                // on autoPlay.
                if (getSavedPosition(Rk46LiveReplayActivity.this) > 0) {
                    ReplayPlayerManager.getInstance().getPlayer().seekTo(getSavedPosition(Rk46LiveReplayActivity.this));
                }
                if (isAutoPlay(Rk46LiveReplayActivity.this)) {
                    ReplayPlayerManager.getInstance().getPlayer().start();
                } else {
                    if (ReplayPlayerManager.getInstance().isPrepared()) {
                        ReplayPlayerManager.getInstance().getPlayer().pause();
                    }
                }
            }
            getLoadingBar(Rk46LiveReplayActivity.this).setVisibility(View.GONE);
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Acts only on a nonzero size that differs from the stored width or height, and then
            // stores the new size and reapplies the scaling mode.
            if (width > 0 && height > 0 && (width != ReplayPlayerManager.getInstance().getBufferPercent() || height != ReplayPlayerManager.getInstance().getPosition())) {
                //video宽高回调
                ReplayPlayerManager.getInstance().setBufferPercent(mp.getVideoWidth());
                ReplayPlayerManager.getInstance().setPosition(mp.getVideoHeight());
                if (ReplayPlayerManager.getInstance().hasPlayer()) {
                    ReplayPlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }

        @Override
        public void onError(int what, int extra) {
            // These two codes show a reload toast with the code appended, such as "...(-10004)".
            // Every other error goes straight to resetPlayer.
            if (what == -10002 || what == -10004) {
                //无网时提示重新加载
                getToastLayout(Rk46LiveReplayActivity.this).setMessage(Rk46LiveReplayActivity.this.getResources().getString(R.string.cc_connect_error) + "(" + what + ")").setActionRes(R.string.cc_reload);
                getToastLayout(Rk46LiveReplayActivity.this).setVisibility(View.VISIBLE);
            } else {
                retryPlayer(Rk46LiveReplayActivity.this);
            }
        }
    }

    /**
     * One shared instance is used, so removeCallbacks(progressTask) can cancel the pending tick.
     * Each run calls updateProgress, which posts the next one.
     */
    public class ProgressTask implements Runnable {
        @Override
        public void run() {
            onProgressTick(Rk46LiveReplayActivity.this);
        }
    }

}
