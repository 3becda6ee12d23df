/*
 * Runs the live-session screen. On creation it reads the intent extras, wires the LiveController
 * view's callbacks and starts a sensor orientation listener. It then asks for the camera, plus the
 * microphone for a host or when no params were passed, and starts the stream or player once they
 * are granted. Lifecycle calls are forwarded to the controller, and the rotation-setting observer
 * listens only between onResume and onPause. Public boolean flags hold the current and locked
 * orientation; the sensor listener, the controller callbacks and the static accessors all share
 * them, so each sensor band requests its orientation once. The chat area is filled at most once,
 * with one of three fragments chosen from the live parameters.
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;

import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.log.Logger;
import app.util2.OverlayPermission;
import app.misavio.settings.ApiUrls;
import app.live.player.FloatViewListener;
import app.live.player.LiveChatFragment;
import app.live.player.LiveInitializer;
import app.live.player.LiveLauncher;
import app.permission.request.PermissionRequester;
import app.permission.request.PermissionResult;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveActivity extends BaseActivity {

    /**
     * Intent extra keys read in readIntentExtras. Whether EXTRA_LIVE_PARAMS is present decides
     * whether startLive uses the params or the invite/source extras.
     */
    public static final String EXTRA_LIVE_PARAMS = "liveParams";
    public static final String EXTRA_SUB_TITLE = "subTitle";
    public static final String EXTRA_START_FROM_FLOAT_VIEW = "isStartFromFloatView";
    public static final String EXTRA_SHOW_INVITE = "showInvite";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_SOURCE_KEY = "sourceKey";

    /**
     * Found in the activity_live layout in onCreate. Every lifecycle override dereferences it, so
     * it must be set before onResume runs.
     */
    public LiveController liveController;
    public FrameLayout chatContainer;

    public WebAppViewerFragment webAppFragment;
    public WebAppViewerFragment yunShiFragment;
    public LiveChatFragment chatFragment;
    public RotationListener orientationListener;
    /**
     * The "= false" initializer applies only to isAutoRotate, and readIntentExtras overwrites it;
     * the other flags start false as Java field defaults.
     */
    public boolean isPortrait, isLandscape, isFullScreen, isReverseLandscape, isPortraitLocked,
            isLandscapeLocked, isReversePortraitLocked, isAutoRotate = false;

    /**
     * Along with -1 and Integer.MIN_VALUE, this id means there is no native chat room, so
     * showChatFragment falls back to the web chatroom page.
     */
    public static final int INVALID_CHAT_ROOM_ID = -2;

    public LiveParams liveParams;
    public String subTitle;
    public boolean startFromFloatView;

    public String showInvite;
    public String source;
    public String sourceKey;

    public PermissionRequester permissionHelper;
    public SettingsObserver settingsObserver;

    @Override
    public int getBaseStatusBarColor() {
        // Black status bar, paired with the non-light status bar mode set in onCreate.
        return getResources().getColor(R.color.black);
    }

    @Override
    public void onBackPressed() {
        try {
            // The controller handles back first, and true means it consumed the press. A
            // LiveException is logged and falls through to the default handling.
            if (liveController.handleBackPressed()) {
                return;
            }
        } catch (LiveException e) {
            Logger.error("live_tag", Log.getStackTraceString(e));
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only ORIENTATION_PORTRAIT counts as portrait; landscape and undefined both take the
        // landscape branch.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The streamer and the player are each null-checked on their own, since either may be
            // absent.
            if (liveController.getLiveStreamer() != null) {
                liveController.getLiveStreamer().setLandScape(false);
            }
            if (liveController.getLivePlayer() != null) {
                liveController.getLivePlayer().onPortrait();
            }
        } else {
            if (liveController.getLiveStreamer() != null) {
                // On landscape, the streamer is told that the screen is landscape.
                liveController.getLiveStreamer().setLandScape(true);
            }
            if (liveController.getLivePlayer() != null) {
                liveController.getLivePlayer().onLandscape();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. readIntentExtras creates permissionHelper and settingsObserver and reads
        // liveParams, which requestLivePermissions and the later onResume depend on.
        // initLiveController must find the controller before a permission callback can reach
        // startLive.
        setContentView(R.layout.activity_live);
        StatusBarHelper.of(this).setLightMode(false);
        readIntentExtras();
        initLiveController();
        startOrientationListener();
        requestLivePermissions();
    }

    @Override
    public void onDestroy() {
        try {
            // A release failure is only logged, so the orientation listener is still disabled and
            // LiveInitializer still released.
            liveController.release();
        } catch (LiveException e) {
            Logger.error("live_tag", Log.getStackTraceString(e));
        }
        // Enabled in onCreate and disabled only here, so sensor callbacks keep arriving while the
        // activity is paused.
        orientationListener.disable();
        LiveInitializer.release(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The rotation setting is observed only while resumed; onResume registers again.
        settingsObserver.unregister();
        try {
            liveController.pause();
        } catch (LiveException e) {
            Logger.error("live_tag", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        settingsObserver.register();
        try {
            liveController.resume();
        } catch (LiveException e) {
            Logger.error("live_tag", Log.getStackTraceString(e));
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // May be null. Null makes requestLivePermissions ask for both permissions and makes
        // startLive call startWithSource.
        liveParams = intent.getParcelableExtra(EXTRA_LIVE_PARAMS);
        subTitle = intent.getStringExtra(EXTRA_SUB_TITLE);
        startFromFloatView = intent.getBooleanExtra(EXTRA_START_FROM_FLOAT_VIEW, false);

        showInvite = intent.getStringExtra(EXTRA_SHOW_INVITE);
        source = intent.getStringExtra(EXTRA_SOURCE);
        sourceKey = intent.getStringExtra(EXTRA_SOURCE_KEY);

        permissionHelper = new PermissionRequester(this);
        // Created on the main thread in onCreate, so onChange runs on the main looper.
        settingsObserver = new SettingsObserver(new Handler());
        // Seeds the flag from the system setting. While it is false, RotationListener ignores
        // every sensor event until the observer or updateFloatState sets it true.
        isAutoRotate = isAccelerometerRotationOn();

    }

    /**
     * Returns true only when ACCELEROMETER_ROTATION reads exactly 1. A missing setting or any
     * other exception is printed and gives false.
     */
    private boolean isAccelerometerRotationOn() {
        try {
            int value = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            return value == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void startOrientationListener() {
        orientationListener = new RotationListener(this);
        orientationListener.enable();
    }

    private void initLiveController() {
        // The callback is registered here, before any permission grant can call startLive.
        liveController = findViewById(R.id.live_controller);
        chatContainer = findViewById(R.id.chat_container);
        liveController.setOnLiveCallback(new FloatViewListener() {
            @Override
            public void openFloatView(LiveParams livePrams) {
                // Both openFloatView and closeFloatView just finish the activity.
                finish();
            }

            @Override
            public void updateFloatViewStyle(LiveParams params, WindowStyle windowStyle, int height, int viewHeight) {
                // Ensures the chat fragment exists; showChatFragment returns early once one has
                // been added. In NORMAL style the chat container is pushed down by viewHeight so
                // it sits below the video; for example, viewHeight 600 gives topMargin 600. Other
                // styles leave the margin as it was.
                updateChatFragment(LiveActivity.this, params);
                if (windowStyle == WindowStyle.NORMAL) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                    layoutParams.topMargin = viewHeight;
                    chatContainer.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void closeFloatView(LiveParams livePrams) {
                finish();
            }

            @Override
            public void openFloatViewWithStyle(LiveParams params, WindowStyle windowStyle, int height, int viewHeight) {
                // Same handling as updateFloatViewStyle: add the chat fragment if missing, then
                // set the top margin in NORMAL style.
                updateChatFragment(LiveActivity.this, params);
                if (windowStyle == WindowStyle.NORMAL) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
                    layoutParams.topMargin = viewHeight;
                    chatContainer.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void openFloatViewWithSubtitle(LiveParams params, String subTitle) {
                // With overlay permission, LiveService gets flag "live", the params and the
                // subtitle, and the activity finishes.
                if (OverlayPermission.canDrawOverlays(LiveActivity.this)) {
                    Intent intent = new Intent(LiveActivity.this, LiveService.class);
                    intent.putExtra("flag", "live");
                    intent.putExtra("liveParams", params);
                    intent.putExtra("subTitle", subTitle);
                    startService(intent);
                    finish();
                } else {
                    // Without overlay permission there are two paths. If the float view is flagged
                    // open, permission is requested and a cancel clears that flag. Otherwise
                    // playback resumes in place: the streamer for the host, the player for a
                    // viewer.
                    if (LiveLauncher.isFloatViewOpen(LiveActivity.this)) {
                        OverlayPermission.requestOverlayPermission(LiveActivity.this, new OverlayPermission.OverlayCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {
                                LiveLauncher.setFloatViewOpen(LiveActivity.this, false);
                            }
                        });
                    } else {
                        if (isHostUser(LiveActivity.this, params)) {
                            if (liveController.getLiveStreamer() != null) {
                                liveController.getLiveStreamer().resume();
                            }
                        } else {
                            if (liveController.getLivePlayer() != null) {
                                liveController.getLivePlayer().onResume();
                            }
                        }
                    }
                }
            }

            @Override
            public void minimizeFloatView(LiveParams livePrams) {

            }

            @Override
            public void updateFloatState(boolean isPortrait, boolean isLandscape, boolean isFullScreen, boolean isReverseLandscape) {
                // Stores the state pushed by the controller. isAutoRotate is forced true, so the
                // next sensor event is handled even when the system setting is off. That event
                // re-reads the setting, so the override lasts only until then. Only isPortrait
                // chooses the orientation: portrait if set, landscape otherwise.
                LiveActivity.this.isPortrait = isPortrait;
                LiveActivity.this.isLandscape = isLandscape;
                LiveActivity.this.isFullScreen = isFullScreen;
                LiveActivity.this.isReverseLandscape = isReverseLandscape;
                LiveActivity.this.isAutoRotate = true;
                if (LiveActivity.this.isPortrait) {
                    LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }


    private void startLive() {
        // Called only from the permission callbacks after a grant.
        if (liveParams != null) {
            try {
                liveController.start(liveParams, subTitle, startFromFloatView);
            } catch (LiveException e) {
                Logger.error("live_tag", android.util.Log.getStackTraceString(e));
            }
        } else {
            liveController.startWithSource(showInvite, source, sourceKey);
        }
    }

    /**
     * Maps sensor degrees to three bands: upright, near 270° and near 90°. The lock flags make
     * each band request its orientation once instead of on every event.
     */
    public class RotationListener extends OrientationEventListener {

        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // The current event is still handled after the re-read, so turning the setting off
            // takes effect from the next event.
            if (!isAutoRotate) {
                return;
            }
            isAutoRotate = checkAccelerometerRotation(LiveActivity.this);

            // Upright band: 0–44 or 316–359. No branch matches -1 (flat or unknown), exactly 45,
            // 135–225 or exactly 315, so the last requested orientation stays.
            if ((orientation >= 0 && orientation < 45) || orientation > 315) {
                isPortrait = false;
                isLandscape = false;
                isLandscapeLocked = false;
                isReversePortraitLocked = false;
                // A full-screen flag from the controller turns an upright device to landscape with
                // the chat hidden. isReverseLandscape then makes later upright events return early
                // until another band clears it. Example: full screen set, event at 10° goes to
                // landscape, a further event at 20° returns.
                if (isFullScreen) {
                    chatContainer.setVisibility(View.GONE);
                    LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isFullScreen = false;
                    isReverseLandscape = true;
                    isPortraitLocked = false;
                } else {
                    if (isReverseLandscape) {
                        return;
                    } else {
                        // isPortraitLocked guards against requesting portrait again on every
                        // upright event.
                        if (!isPortraitLocked) {
                            isPortraitLocked = true;
                            LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            chatContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else if (orientation > 225 && orientation < 315) {
                isFullScreen = false;
                isReverseLandscape = false;
                isPortraitLocked = false;
                isReversePortraitLocked = false;
                // If the controller flagged portrait, the first event here keeps portrait and
                // shows chat. It then sets isLandscape, so further events in this band return
                // until the upright band clears it.
                if (isPortrait) {
                    LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    chatContainer.setVisibility(View.VISIBLE);
                    isPortrait = false;
                    isLandscape = true;
                    isLandscapeLocked = false;

                } else {
                    if (isLandscape) {
                        return;
                    } else {
                        // Requests landscape and hides chat once; isLandscapeLocked suppresses
                        // repeats while the device stays in this band.
                        if (!isLandscapeLocked) {
                            isLandscapeLocked = true;
                            chatContainer.setVisibility(View.GONE);
                            LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
            } else if (orientation > 45 && orientation < 135) {
                isFullScreen = false;
                isReverseLandscape = false;
                isPortraitLocked = false;
                isLandscapeLocked = false;
                if (isPortrait) {
                    LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    chatContainer.setVisibility(View.VISIBLE);
                    isPortrait = false;
                    isLandscape = true;
                    isReversePortraitLocked = false;

                } else {
                    if (isLandscape) {
                        return;
                    } else {
                        if (!isReversePortraitLocked) {
                            isReversePortraitLocked = true;
                            chatContainer.setVisibility(View.GONE);
                            LiveActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    }
                }
            }
        }
    }

    // The host (or an invite without params) needs camera and microphone; a viewer only the camera.
    public void requestLivePermissions() {
        // liveParams is checked for null before isHostUser is called, though isHostUser also
        // returns false for null.
        if (liveParams == null || isHostUser(LiveActivity.this, liveParams)) {
            // The subscriber appends each result it receives. Once two are collected, startLive
            // runs only if both are true; otherwise a toast is chosen by the name of the result
            // that completed the pair. The list is then cleared so a later pair is judged afresh.
            List<Boolean> list = new ArrayList<>(2);
            permissionHelper.requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe((PermissionResult it) -> {
                list.add(it.granted);
                if (list.size() == 2) {
                    if (list.get(0) && list.get(1)) {
                        startLive();
                    } else {
                        if (Manifest.permission.CAMERA.equals(it.name)) {
                            ToastUtils2.show(LiveActivity.this, R.string.public_permission_camera);
                        }
                        if (Manifest.permission.RECORD_AUDIO.equals(it.name)) {
                            ToastUtils2.show(LiveActivity.this, R.string.public_permission_record_audio);
                        }
                    }
                    list.clear();
                }
            });
        } else {
            // Viewer path: a single camera result decides between startLive and the camera toast.
            permissionHelper.requestEach(Manifest.permission.CAMERA).subscribe((PermissionResult it) -> {
                if (it.granted) {
                    startLive();
                } else {
                    ToastUtils2.show(LiveActivity.this, R.string.public_permission_camera);
                }
            });
        }
    }

    /**
     * Watches ACCELEROMETER_ROTATION so isAutoRotate follows the system toggle. The resolver is
     * taken from the enclosing activity when the observer is built.
     */
    public class SettingsObserver extends ContentObserver {
        public ContentResolver resolver = getContentResolver();

        public SettingsObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            try {
                // notifyForDescendants is false, so only this exact settings URI triggers
                // onChange. Registration errors are printed and ignored.
                resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
                        this);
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
            isAutoRotate = checkAccelerometerRotation(LiveActivity.this);
        }
    }

    /**
     * Reads the system setting each time, unlike isAutoRotate, which returns the cached flag that
     * updateFloatState may have forced true.
     */
    public static boolean checkAccelerometerRotation(LiveActivity liveActivity) {
        return liveActivity.isAccelerometerRotationOn();
    }

    public static boolean isAutoRotate(LiveActivity liveActivity) {
        return liveActivity.isAutoRotate;
    }

    /**
     * Each static setter below stores the value on the given activity and returns it unchanged.
     */
    public static boolean setLandscapeLocked(LiveActivity liveActivity, boolean isLandscapeLocked) {
        liveActivity.isLandscapeLocked = isLandscapeLocked;
        return isLandscapeLocked;
    }

    public static boolean isLandscapeLocked(LiveActivity liveActivity) {
        return liveActivity.isLandscapeLocked;
    }

    public static boolean setReversePortraitLocked(LiveActivity liveActivity, boolean isReversePortraitLocked) {
        liveActivity.isReversePortraitLocked = isReversePortraitLocked;
        return isReversePortraitLocked;
    }

    public static boolean isReversePortraitLocked(LiveActivity liveActivity) {
        return liveActivity.isReversePortraitLocked;
    }

    public static boolean setPortraitLocked(LiveActivity liveActivity, boolean isPortraitLocked) {
        liveActivity.isPortraitLocked = isPortraitLocked;
        return isPortraitLocked;
    }

    public static boolean isPortraitLocked(LiveActivity liveActivity) {
        return liveActivity.isPortraitLocked;
    }

    public static boolean setPortrait(LiveActivity liveActivity, boolean isPortrait) {
        liveActivity.isPortrait = isPortrait;
        return isPortrait;
    }

    public static boolean setLandscape(LiveActivity liveActivity, boolean isLandscape) {
        liveActivity.isLandscape = isLandscape;
        return isLandscape;
    }

    public static boolean setFullScreen(LiveActivity liveActivity, boolean isFullScreen) {
        liveActivity.isFullScreen = isFullScreen;
        return isFullScreen;
    }

    public static boolean setReverseLandscape(LiveActivity liveActivity, boolean isReverseLandscape) {
        liveActivity.isReverseLandscape = isReverseLandscape;
        return isReverseLandscape;
    }

    public static boolean setAutoRotate(LiveActivity liveActivity, boolean isAutoRotate) {
        liveActivity.isAutoRotate = isAutoRotate;
        return isAutoRotate;
    }

    public static boolean isPortrait(LiveActivity liveActivity) {
        return liveActivity.isPortrait;
    }

    public static boolean isLandscape(LiveActivity liveActivity) {
        return liveActivity.isLandscape;
    }

    public static boolean isFullScreen(LiveActivity liveActivity) {
        return liveActivity.isFullScreen;
    }

    public static boolean isReverseLandscape(LiveActivity liveActivity) {
        return liveActivity.isReverseLandscape;
    }

    public static LiveController getLiveController(LiveActivity liveActivity) {
        return liveActivity.liveController;
    }

    public static FrameLayout getChatContainer(LiveActivity liveActivity) {
        return liveActivity.chatContainer;
    }

    // Adds or replaces the "info" query parameter with the encoded user info.
    private String buildViewerUrl(LiveParams params) {
        // An empty viewer URL returns "" and builds no user info.
        String url = params.getViewerUrl();
        if (StringUtils3.isEmpty(url)) {
            return "";
        }
        try {
            // A malformed URL throws, which is printed, and the method returns "".
            URL u = new URL(url);
            String query = u.getQuery();
            if (StringUtils3.isEmpty(query)) {
                // The encoded value is already URL escaped.
                return url + "?info=" + buildEncodedUserInfo();
            }

            StringBuilder sb = new StringBuilder();
            boolean replaceSuccess = false;
            String[] queryStringArr = query.split("&");

            for (String param : queryStringArr) {
                // Matches only parameters that start with "info=", so "userinfo=x" is kept as it
                // is. If "info" appears twice, both are replaced.
                if (param.indexOf("info=") == 0) {
                    sb.append("info=").append(buildEncodedUserInfo()).append("&");
                    replaceSuccess = true;
                } else {
                    sb.append(param).append("&");
                }
            }

            if (replaceSuccess) {
                // Everything before the first "?" is kept, and the rebuilt query follows it.
                return url.split("\\?")[0] + "?" + sb.substring(0, sb.length() - 1);
            }
            return url + "&info=" + buildEncodedUserInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private String buildEncodedUserInfo() {
        String userInfoStr = "";
        try {
            // Holds the account's uid, name and avatar picture. With org.json, putting a null
            // value leaves that key out.
            JSONObject userInfo = new JSONObject();
            userInfo.put("uid", AccountManager.getInstance().getAccount().getUid());
            userInfo.put("name", AccountManager.getInstance().getAccount().getName());
            userInfo.put("avatar", AccountManager.getInstance().getAccount().getPic());
            // Encoded without line breaks and URL escaped for use as a query value. Any failure returns "".
            userInfoStr = URLEncoder.encode(Base64.encodeToString(userInfo.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfoStr;
    }

    private boolean isHostUser(Context context, LiveParams liveParams) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The host is the user whose account puid equals the params' puid converted to text; for
        // example, 123 becomes "123". Null params are never the host.
        return liveParams != null && StringUtils3.isEqual(liveParams.getPuid() + "", puid);
    }

    public static boolean isHostOf(LiveActivity liveActivity, Context context, LiveParams liveParams) {
        return liveActivity.isHostUser(context, liveParams);
    }

    /**
     * The entry point used by both float-style callbacks.
     */
    public static void updateChatFragment(LiveActivity liveActivity, LiveParams liveParams) {
        liveActivity.showChatFragment(liveParams);
    }

    private void showChatFragment(LiveParams liveParams) {
        try {
            // Only one chat fragment is ever added. Once any of the three fields is set, later
            // style updates return here without adding duplicates.
            if (yunShiFragment != null || webAppFragment != null || chatFragment != null) {
                return;
            }
            int chatRoomId;
            if (liveParams != null) {
                chatRoomId = liveParams.getChatRoomId();
            } else {
                // Sentinel for missing params. It routes to the web chatroom branch together with
                // -2 and -1.
                chatRoomId = Integer.MIN_VALUE;
            }
            // The checks run in order. YunShi (isYunShi 1) wins regardless of the chat room id and
            // loads the viewer URL with user info. Next, ids -2, -1 or the sentinel load the web
            // chatroom built from stream name, account puid and vdoid. Any other id uses the
            // native LiveChatFragment.
            if (liveParams != null && liveParams.getIsYunShi() == 1) {
                WebViewerParams webParams = new WebViewerParams();
                webParams.setUseClientTool(0);
                webParams.setUrl(buildViewerUrl(liveParams));
                webParams.setTitle(getResources().getString(R.string.live));
                yunShiFragment = WebAppViewerFragment.newInstance(webParams);
                yunShiFragment.setToolbarTranslucent(false);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, yunShiFragment).commit();
            } else if (chatRoomId == INVALID_CHAT_ROOM_ID || chatRoomId == -1 || chatRoomId == Integer.MIN_VALUE) {
                WebViewerParams webParams = new WebViewerParams();
                webParams.setUseClientTool(0);
                webParams.setUrl(ApiUrls.goChatroom(liveParams.getStreamName(),
                        AccountManager.getInstance().getAccount().getPuid(), liveParams.getVdoid()));
                webParams.setTitle(getResources().getString(R.string.live));
                webAppFragment = WebAppViewerFragment.newInstance(webParams);
                webAppFragment.setToolbarTranslucent(false);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, webAppFragment).commit();
            } else {
                chatFragment = new LiveChatFragment();
                Bundle b = new Bundle();
                b.putParcelable(EXTRA_LIVE_PARAMS, liveParams);
                // The type argument is 1 for the host and 2 for a viewer.
                b.putInt("type", isHostUser(LiveActivity.this, liveParams) ? 1 : 2);
                chatFragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, chatFragment).commit();
                // The danmaku time is taken from the streamer when the controller says these
                // params are streamed, otherwise from the player.
                chatFragment.setDanmuProvider(new LiveChatFragment.DanmuTextProvider() {
                    @Override
                    public String getDanmuTime() {
                        if (getLiveController(LiveActivity.this).isStreamer(liveParams)) {
                            return getLiveController(LiveActivity.this).getLiveStreamer().getDanmakuTimeBySecond();
                        } else {
                            return getLiveController(LiveActivity.this).getLivePlayer().getDanmakuTimeBySecond();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
