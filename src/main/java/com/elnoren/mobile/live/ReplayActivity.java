/*
 * Hosts recorded playback and its side pane. It reads LiveParams from the intent and puts one of
 * three panes into the chat container: a web viewer built from the params' viewer URL, a web
 * chat-room page when the room id is a marker value, or a native chat fragment fed the current
 * playback time. Playback starts through ReplayController only after the camera permission is
 * granted. Controller callbacks then place the container under the video, hand playback to
 * LiveService for a floating window, or seed orientation flags. An OrientationEventListener
 * switches orientation and shows or hides the chat container from sensor angles, but only while
 * the auto-rotate flag is on; SettingsObserver keeps that flag in sync with the system setting
 * between onResume and onPause.
 */
package com.elnoren.mobile.live;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.api.ApiUrls2;
import app.lifecycle.BaseActivity;
import app.live.player.LiveChatFragment;
import app.live.player.LiveInitializer;
import app.live.player.LiveLauncher;
import app.live.player.LiveStateCallback;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.util2.OverlayPermission;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import app.permission.request.PermissionRequester;
import app.web.toolbar.StatusBarHelper;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ReplayActivity extends BaseActivity {

    public static final String EXTRA_LIVE_PARAMS = "liveParams";
    public static final String EXTRA_SUB_TITLE = "subTitle";
    public static final String EXTRA_START_FROM_FLOAT_VIEW = "isStartFromFloatView";
    public static final String EXTRA_TYPE = "type";

    /**
     * Together with -1 and Integer.MIN_VALUE, this marks a room id that routes chat to the web
     * chat-room page instead of the native chat fragment. The same three-value check appears in
     * setupReplay and onWindowReady.
     */
    public static final int INVALID_ROOM_ID = -2;

    public int chatRoomId;
    public LiveParams liveParams;
    public ReplayController replayController;
    public FrameLayout chatContainer;
    public String subTitle;
    public OrientationListener orientationListener;
    /**
     * These orientation flags are shared by onControlsReady and OrientationListener.
     * onControlsReady seeds the first three, and each sensor reading updates them, so every flag
     * changes what the next reading does.
     */
    public boolean isPortrait;
    public boolean isPortraitLocked;
    public boolean isLandscapeLocked;
    public SettingsObserver settingsObserver;
    /**
     * Gates every OrientationListener reading. It is set from the system setting in initParams,
     * refreshed by SettingsObserver and by each sensor reading, and forced to true by
     * onControlsReady.
     */
    public boolean isAutoRotateOn = false;
    public boolean isHiddenByRotation;
    public boolean isPortraitFullscreen;
    public boolean isLandscapeFullscreen;
    public boolean isFullscreenRestoring;

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public void onBackPressed() {
        // The controller gets the back press first; when it returns true the press is consumed and
        // the activity stays open.
        if (replayController.handleBackPress()) return;
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window size follows the actual configuration, not the flags: portrait gets the
        // normal window and any other orientation gets the large one. The null check skips
        // resizing while getReplay() returns null.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (replayController.getReplay() != null)
                replayController.getReplay().enterNormalWindow();
        } else {
            if (replayController.getReplay() != null)
                replayController.getReplay().enterLargeWindow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);
        // The order matters: setupReplay reads liveParams and chatRoomId set by initParams, and
        // requestCameraAndStart uses permissionRequester from initParams and replayController from
        // setupReplay.
        initParams();
        setupReplay();
        initOrientationListener();
        requestCameraAndStart();
    }

    @Override
    public void onDestroy() {
        replayController.destroyReplay();
        orientationListener.disable();
        LiveInitializer.release(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so the observer listens only while the activity is
        // resumed.
        settingsObserver.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        settingsObserver.register();
        replayController.resumeReplay();
    }

    private void initParams() {
        liveParams = getIntent().getParcelableExtra(EXTRA_LIVE_PARAMS);
        subTitle = getIntent().getStringExtra(EXTRA_SUB_TITLE);
        startFromFloatView = getIntent().getBooleanExtra(EXTRA_START_FROM_FLOAT_VIEW, false);
        // The intent must carry EXTRA_LIVE_PARAMS, because liveParams is dereferenced at once.
        chatRoomId = liveParams.getChatRoomId();
        settingsObserver = new SettingsObserver(new Handler());
        // This is only the starting value for the sensor gate; SettingsObserver keeps it current
        // afterwards.
        isAutoRotateOn = isAutoRotationSettingOn();
        permissionRequester = new PermissionRequester(this);
        StatusBarHelper.with(this).setDarkMode(false);
    }

    public LiveChatFragment danMuFragment;
    public WebAppViewerFragment webReplayFragment, yunShiFragment;
    public boolean startFromFloatView;
    public PermissionRequester permissionRequester;

    private void setupReplay() {
        replayController = findViewById(R.id.replay_controller);
        chatContainer = findViewById(R.id.chat_container);
        // getIsYunShi() == 1 takes precedence: the room id is ignored and the pane is the web
        // viewer whose URL comes from buildViewerUrl.
        if (liveParams.getIsYunShi() == 1) {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUseClientTool(0);
            webViewerParams.setUrl(buildViewerUrl(liveParams));
            webViewerParams.setTitle(getResources().getString(R.string.live_replay));
            yunShiFragment = WebAppViewerFragment.newInstance(webViewerParams);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_container, yunShiFragment)
                    .commit();
        } else {
            if (chatRoomId == INVALID_ROOM_ID || chatRoomId == -1 || chatRoomId == Integer.MIN_VALUE) {
                WebViewerParams webViewerParams = new WebViewerParams();
                webViewerParams.setUseClientTool(0);
                webViewerParams.setUrl(ApiUrls2.goChatroom(liveParams.getStreamName(), AccountManager.getInstance().getAccount().getPuid(), liveParams.getVdoid()));
                webViewerParams.setTitle(getResources().getString(R.string.live_replay));
                webReplayFragment = WebAppViewerFragment.newInstance(webViewerParams);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.chat_container, webReplayFragment)
                        .commit();
            } else {
                danMuFragment = new LiveChatFragment();
                Bundle chatArgs = new Bundle();
                chatArgs.putParcelable(EXTRA_LIVE_PARAMS, liveParams);
                chatArgs.putInt(EXTRA_TYPE, 3);
                danMuFragment.setArguments(chatArgs);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.chat_container, danMuFragment)
                        .commit();
                // The chat time is taken from the replay at the moment the fragment asks for it,
                // not from a stored value.
                danMuFragment.setDanmuProvider(new LiveChatFragment.DanmuTextProvider() {
                    @Override
                    public String getDanmuTime() {
                        return replayController.getReplay().getDanMuTime();
                    }
                });
            }
        }

        replayController.setOnReplayCallback(new LiveStateCallback() {
            @Override
            public void onLiveReady(LiveParams params) {
                // Any onLiveReady callback closes this screen.
                finish();
            }

            @Override
            public void onWindowReady(LiveParams liveParams, WindowStyle windowStyle, int availableWidth, int vodHeight) {
                // In every branch, only the NORMAL window style sets the container's top margin to
                // vodHeight, so the pane starts below the video; other styles leave the margin
                // unchanged. Each branch first checks that its own pane exists, so a callback does
                // nothing for a pane that was never created.
                if (liveParams != null && liveParams.getIsYunShi() == 1) {
                    if (yunShiFragment == null || !yunShiFragment.isAdded()) return;
                    if (windowStyle == WindowStyle.NORMAL) {
                        yunShiFragment.setToolbarTranslucent(false);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                        params.topMargin = vodHeight;
                        chatContainer.setLayoutParams(params);
                    }
                } else {
                    if (chatRoomId == INVALID_ROOM_ID || chatRoomId == -1 || chatRoomId == Integer.MIN_VALUE) {
                        if (webReplayFragment != null && chatContainer != null && webReplayFragment.isAdded()) {
                            if (windowStyle == WindowStyle.NORMAL) {
                                webReplayFragment.setToolbarTranslucent(false);
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                                params.topMargin = vodHeight;
                                chatContainer.setLayoutParams(params);
                            }
                        }
                    } else {
                        if (danMuFragment == null || chatContainer == null) return;
                        if (windowStyle == WindowStyle.NORMAL) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                            params.topMargin = vodHeight;
                            chatContainer.setLayoutParams(params);
                        }
                    }
                }
            }

            @Override
            public void onLiveTitleReady(LiveParams params, String subTitle) {
                // With overlay permission, playback moves to LiveService as a floating window and
                // this screen closes. Without it, the prompt is shown only if the float view was
                // turned on. A cancel turns it off again and playback resumes in place, as it
                // does when the float view is off.
                if (OverlayPermission.canDrawOverlays(ReplayActivity.this)) {
                    // LiveService receives the params and the subtitle under the same keys this
                    // activity reads, plus a flag of "replay".
                    Intent intent = new Intent(ReplayActivity.this, LiveService.class);
                    intent.putExtra("flag", "replay");
                    intent.putExtra(EXTRA_LIVE_PARAMS, params);
                    intent.putExtra(EXTRA_SUB_TITLE, subTitle);
                    ReplayActivity.this.startService(intent);
                    finish();
                } else {
                    if (LiveLauncher.isFloatViewOpen(ReplayActivity.this)) {
                        // onConfirm is empty, so only a cancel changes the float-view setting and
                        // resumes playback in place.
                        OverlayPermission.requestOverlayPermission(ReplayActivity.this, new OverlayPermission.OverlayCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {
                                LiveLauncher.setFloatViewOpen(ReplayActivity.this, false);
                                if (replayController.getReplay() != null) {
                                    replayController.getReplay().resumePlayback();
                                }
                            }
                        });
                    } else {
                        if (replayController.getReplay() != null) {
                            replayController.getReplay().resumePlayback();
                        }
                    }
                }
            }

            @Override
            public void onControlsReady(boolean isPortrait, boolean isPortraitLocked, boolean isLandscapeLocked, boolean isHiddenByRotation) {
                // Copies the controller's orientation state into the fields that
                // OrientationListener reads. It turns the sensor gate on regardless of the system
                // setting, then requests the orientation that matches isPortrait.
                ReplayActivity.this.isPortrait = isPortrait;
                ReplayActivity.this.isPortraitLocked = isPortraitLocked;
                ReplayActivity.this.isLandscapeLocked = isLandscapeLocked;
                ReplayActivity.this.isHiddenByRotation = isHiddenByRotation;
                ReplayActivity.this.isAutoRotateOn = true;
                if (ReplayActivity.this.isPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    private void requestCameraAndStart() {
        // Playback starts only if CAMERA is granted; a refusal shows a toast and starts nothing. A
        // LiveException from startReplay is logged and not rethrown.
        permissionRequester.requestEach(new String[]{Manifest.permission.CAMERA})
                .subscribe(result -> {
                    if (result.granted) {
                        try {
                            replayController.startReplay(liveParams, subTitle, startFromFloatView);
                        } catch (LiveException e) {
                            Logger.error("live_tag", Log.getStackTraceString(e));
                        }
                    } else {
                        ToastUtils2.show(ReplayActivity.this, R.string.public_permission_camera);
                    }
                });
    }

    private String buildViewerUrl(LiveParams liveParams) {
        // Returns the viewer URL with its info parameter set to buildUserInfoParam(). The
        // parameter is added with ? when there is no query, replaced in place when a pair starts
        // with info=, and otherwise added with &. An empty URL or a parse failure gives an empty
        // string.
        String viewerUrl = liveParams.getViewerUrl();
        if (StringUtils3.isEmpty(viewerUrl)) return "";
        try {
            URL url = new URL(viewerUrl);
            String params = url.getQuery();
            if (StringUtils3.isEmpty(params)) return viewerUrl + "?info=" + buildUserInfoParam();
            StringBuilder stringBuilder = new StringBuilder();
            String[] paramPairs = params.split("&");
            int len = paramPairs.length;
            boolean infoMatched = false;
            for (int i = 0; i < len; i++) {
                String paramPair = paramPairs[i];
                // indexOf == 0 matches only pairs that begin with info=, so a key such as
                // userinfo= is kept as is. Every matching pair is replaced, so duplicate info
                // pairs all get the new value.
                if (paramPair.indexOf("info=") == 0) {
                    stringBuilder.append("info=").append(buildUserInfoParam()).append("&");
                    infoMatched = true;
                } else {
                    stringBuilder.append(paramPair).append("&");
                }
            }
            if (infoMatched) {
                // The trailing & is dropped with substring, and the rebuilt query goes after the
                // part before the first ?. For example, the query a=1&info=x becomes a=1&info=
                // followed by the new value.
                return viewerUrl.split("\\?")[0] + "?" + stringBuilder.substring(0, stringBuilder.length() - 1);
            } else {
                return viewerUrl + "&info=" + buildUserInfoParam();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String buildUserInfoParam() {
        // If building or encoding fails, info keeps this starting value and is returned anyway, so
        // the URL still gets an info key.
        String info = "";
        try {
            JSONObject infoJson = new JSONObject();
            infoJson.put("uid", AccountManager.getInstance().getAccount().getUid());
            infoJson.put("name", AccountManager.getInstance().getAccount().getName());
            infoJson.put("avatar", AccountManager.getInstance().getAccount().getPic());
            // Base64.NO_WRAP keeps the value on one line, and it is URL encoded before it is put
            // into the URL.
            info = URLEncoder.encode(Base64.encodeToString(infoJson.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private void initOrientationListener() {
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
    }

    private boolean isAutoRotationSettingOn() {
        try {
            // ACCELEROMETER_ROTATION equal to 1 means auto-rotate is on; a missing setting or any
            // exception counts as off.
            return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Nothing happens while the gate is off. Each reading re-reads the system setting, so
            // turning auto-rotate off stops handling from the next reading on; only
            // SettingsObserver or onControlsReady reopen the gate.
            if (!isAutoRotateOn) return;
            isAutoRotateOn = isAutoRotationSettingOn();
            // Angles are in degrees; -1, exactly 45, 135 through 225, and exactly 315 match no
            // branch and change nothing. In this band near 0, a set isLandscapeLocked requests
            // landscape and hides chat once. Otherwise, unless isHiddenByRotation blocks it,
            // portrait is requested and chat is shown once, guarded by isLandscapeFullscreen.
            if ((orientation >= 0 && orientation < 45) || orientation > 315) {
                isPortrait = false;
                isPortraitLocked = false;
                isPortraitFullscreen = false;
                isFullscreenRestoring = false;
                if (isLandscapeLocked) {
                    chatContainer.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isLandscapeLocked = false;
                    isHiddenByRotation = true;
                    isLandscapeFullscreen = false;
                } else {
                    if (isHiddenByRotation) return;
                    if (!isLandscapeFullscreen) {
                        isLandscapeFullscreen = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        chatContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else if (orientation > 225 && orientation < 315) {
                isLandscapeLocked = false;
                isHiddenByRotation = false;
                isLandscapeFullscreen = false;
                isFullscreenRestoring = false;
                if (isPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    chatContainer.setVisibility(View.VISIBLE);
                    isPortrait = false;
                    isPortraitLocked = true;
                    isPortraitFullscreen = false;
                } else {
                    if (isPortraitLocked) return;
                    if (!isPortraitFullscreen) {
                        isPortraitFullscreen = true;
                        chatContainer.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } else if (orientation > 45 && orientation < 135) {
                isLandscapeLocked = false;
                isHiddenByRotation = false;
                isLandscapeFullscreen = false;
                isPortraitFullscreen = false;
                if (isPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    chatContainer.setVisibility(View.VISIBLE);
                    isPortrait = false;
                    isPortraitLocked = true;
                    isFullscreenRestoring = false;
                } else {
                    if (isPortraitLocked) return;
                    if (!isFullscreenRestoring) {
                        isFullscreenRestoring = true;
                        chatContainer.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            }
        }
    }

    public class SettingsObserver extends ContentObserver {
        /**
         * Taken from the outer activity when the observer is built in initParams, after onCreate's
         * super call.
         */
        public ContentResolver resolver = getContentResolver();

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            try {
                resolver.registerContentObserver(
                        Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void unregister() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Refreshes the gate from the system, so turning auto-rotate back on reopens the
            // orientation handling that OrientationListener shut off.
            isAutoRotateOn = isAutoRotationSettingOn();
        }
    }
}
