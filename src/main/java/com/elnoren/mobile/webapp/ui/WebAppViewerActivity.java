/*
 * Hosts a WebAppViewerFragment that shows a web page, and passes native events to that page:
 * volume keys, device orientation, broadcasts, and the results of child screens and file pickers.
 * onCreate builds WebViewerParams either from a parcelable extra or from loose url, title and
 * extras extras, and adds the fragment only when params exist, so most handlers check fragment and
 * params for null. Back handling is layered. A BackInterceptCallback registered by the bridge
 * takes the back key in onKeyDown. Otherwise web history is tried first, then a double-press exit
 * when params ask for it, then exitHelper's pending exit or the default. finish refuses to close
 * while the fragment reports unfinished requests, and the refresh receiver registered in onCreate
 * is unregistered in onDestroy.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.ValueCallback;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

import app.chat.mediapick.BackInterceptCallback;
import app.chat.mediapick.BridgeListener;
import base.app.mobile.webapp.CourseTableCallback;
import app.lifecycle.AppManager;
import app.lifecycle.BaseActivity;
import app.main.core.lifecycle.helper.AddedChecker;
import app.web.toolbar.StatusBarHelper;
import app.log.Logger;
import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import permission.BroadcastPermission;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * H5页面载体Activity
 */
public class WebAppViewerActivity extends BaseActivity implements BridgeListener {

    /**
     * Action the refresh receiver listens for; such a broadcast reloads the page's web client and
     * sends it a refresh event.
     */
    public static final String MAP_VIEWER_ACTION = "com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity";

    public CourseTableCallback exitHelper;
    public WebViewerParams params;
    public WebAppViewerFragment fragment;
    public Timer exitTimer = new Timer();
    public Handler handler = new Handler();
    public FragmentRefreshReceiver refreshReceiver;

    /**
     * Set as the swipe-back checker in onCreate; returns true while the page can go back in its
     * history or is in full-page mode, and false when there is no fragment.
     */
    public AddedChecker backPressInterceptor = new AddedChecker() {
        @Override
        public boolean check() {
            return fragment != null && (fragment.canGoBack() || fragment.isFullPage());
        }
    };

    /**
     * Stored by onCheck from the bridge; while non-null, onKeyDown hands the back key to it alone.
     */
    public BackInterceptCallback backListener;
    /**
     * Last reported orientation bucket: 0 portrait, 1 and 3 the two landscape sides, 2 upside
     * down; it starts at 0, so an initial portrait reading sends no event.
     */
    public int orientationMode = 0;
    public AutoRotateListener orientationListener;
    /**
     * Counted by handleExitPress and reset to 0 by a timer 2000 ms after a first press.
     */
    public int backPressCount;
    /**
     * Snapshot of the system auto-rotate setting; orientation events reach the page only while it
     * is true.
     */
    public boolean autoRotateEnabled = false;

    public CourseTableCallback getExitHelper() {
        return this.exitHelper;
    }

    /**
     * 创建fragment
     */
    public WebAppViewerFragment createFragment() {
        // The page id extra may be absent and pass null; onCreate calls this only after params are
        // non-null.
        return WebAppViewerFragment.newInstanceWithPageId(getIntent().getStringExtra("WebAppViewerFragment_pageId"), params);
    }

    public void registerFragmentReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MAP_VIEWER_ACTION);
        // The permission argument means only senders holding that permission can trigger a
        // refresh.
        registerReceiver(refreshReceiver, intentFilter, BroadcastPermission.getBroadcastPermission(this), null);
    }

    public class FragmentRefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // fragment stays null when onCreate found no params, and the web client may not exist
            // yet, so both are checked before reloading.
            if(fragment != null && fragment.getWebClient() != null) {
                fragment.getWebClient().reload();
                fragment.sendRefreshEvent(1);
            }
        }
    }

    @Override
    public void finish() {
        // The pending exit runs before the request check, so it runs even when this finish is then
        // refused.
        if (exitHelper != null && exitHelper.hasPendingExit()) {
            exitHelper.runExit();
        }
        if (fragment != null) {
            // While requests are outstanding the call returns without finishing, so callers such
            // as onActivityResult may leave the screen open.
            if (!fragment.allRequestsDone()) {
                return;
            }
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A level extra walks up a chain of screens. A level above 0 is decremented and returned
        // as this screen's result. For example, level 2 closes this screen with level 1, its
        // caller closes with level 0, and the next caller stops there.
        if (requestCode == 20565) {
            if (data != null) {
                // -1 means the extra is absent, which selects the value/goBack branch.
                int level = data.getIntExtra("level", -1);
                if (level != -1) {
                    if (level > 0) {
                        data.putExtra("level", level - 1);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    // A value extra is forwarded to the page as CLIENT_WEB_EXTRAINFO, and goBack
                    // true also closes this screen, passing the same data upward.
                    String type = data.getStringExtra("value");
                    if (type != null && fragment != null) {
                        fragment.sendWebEvent("CLIENT_WEB_EXTRAINFO", type);
                    }
                    if (Boolean.valueOf(data.getBooleanExtra("goBack", false))) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        } else if (requestCode == 0x8870) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 12) {//处理文件上传的结果(添加附件)
            ValueCallback<Uri> uploadMessage = fragment.getWebClient().getFileCallback();
            // With no pending upload callback, the picker result is dropped.
            if (null == uploadMessage) {
                return;
            }
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                // With no data at all, the file at the web client's stored path is used if it
                // exists, and a media-scanner broadcast is sent for it; a null path becomes empty,
                // and new File("") does not exist, so the result stays null.
                if (result == null && data == null) {
                    String file = fragment.getWebClient().getFilePath() == null ? "" : fragment.getWebClient().getFilePath();
                    File imageFile = new File(file);
                    if (imageFile.exists()) {
                        result = Uri.fromFile(imageFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                Logger.info(WebAppViewerActivity.class.getSimpleName(), "path:" + fragment.getWebClient().getFilePath() + ", " + result);
                // The page gets the Uri, or null when nothing was found, and the callback is then
                // cleared so a later result cannot answer it twice.
                uploadMessage.onReceiveValue(result);
                fragment.getWebClient().setFileCallback((ValueCallback<Uri>) null);
            } else {
                // Cancelled picks still answer with null, so the page is not left waiting.
                uploadMessage.onReceiveValue(null);
                fragment.getWebClient().setFileCallback((ValueCallback<Uri>) null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The focused view, or a fresh View when nothing has focus, is passed to hideSoftInput.
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        ImageLoader2.hideSoftInput(this, view);
        // Page history comes first, then the double-press exit, and only after that is audio
        // paused and the screen left through the pending exit or the default back handling.
        if (fragment != null && !fragment.isFinishing() && fragment.canGoBack()) {
            fragment.onBackPressed();
        } else if (params != null && params.getSystemBtnCanBack() == 1) {
            handleExitPress();
        } else {
            if (fragment != null && !fragment.isFinishing()) {
                fragment.pauseAudio();
            }

            if (exitHelper.hasPendingExit()) {
                exitHelper.runExit();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void handleExitPress() {
        // A second press within the 2000 ms window calls AppManager shutdown. For example, presses
        // at 0 s and 1.5 s shut down, while presses at 0 s and 2.5 s just show the hint twice,
        // because the count was reset at 2 s.
        backPressCount = backPressCount + 1;
        if (backPressCount >= 2) {
            AppManager.getInstance().shutdown();
            backPressCount = 0;
        } else {
            // 弹出提示，可以有多种方式
            ToastUtils2.showToast(WebAppViewerActivity.this, R.string.hint_app_exit);
            // A cancelled java.util.Timer cannot schedule again, so the old one is cancelled and
            // replaced; this also drops an older pending reset.
            exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the main thread.
                    backPressCount = 0;
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        StatusBarHelper.initSwipeBack(this).setChecker(backPressInterceptor);
        // Created early because finish, onBackPressed and onSwipeToCloseBefore all use it.
        exitHelper = new CourseTableCallback(this);
        refreshReceiver = new FragmentRefreshReceiver();
        // Read once, so changes to the system setting while the screen is open are not seen.
        autoRotateEnabled = isAutoRotateOn();
        params = getIntent().getParcelableExtra("webViewerParams");
        // Fallback for callers that pass loose extras; with no url either, params stays null and
        // no fragment is added.
        if (params == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String extras = getIntent().getStringExtra("extras");
                String title = getIntent().getStringExtra("title");
                params = new WebViewerParams();
                params.setUrl(url);
                params.setTitle(title);
                params.setExtras(extras);
                params.setUseClientTool(getIntent().getIntExtra("useClientTool",0));
            }
        }
        orientationListener = new AutoRotateListener(this);
        // Without a usable sensor the listener stays disabled and no orientation events are sent.
        if (orientationListener.canDetectOrientation()) {//旋转监听
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }

        if (params != null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        // Registered even without a fragment; the receiver then ignores broadcasts.
        registerFragmentReceiver();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(refreshReceiver);
        if (orientationListener != null) {
            orientationListener.disable();
        }
        exitHelper.release();
        exitTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backListener != null) {
            // The callback's result is returned directly and super is skipped, so the callback
            // decides whether back is consumed.
            return backListener.check();
        } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            // Volume keys are consumed and sent to the page only when params enable it; otherwise
            // the system handles them.
            if (fragment != null && params != null && params.getVolumeEnable() == 1) {
                fragment.sendWebEvent("CLIENT_VOLUME_CONTROL", volumeJson(keyCode));
                return true;
            }
        } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            if (fragment != null && params != null && params.getVolumeEnable() == 1) {
                fragment.sendWebEvent("CLIENT_VOLUME_CONTROL", volumeJson(keyCode));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns {"status":1} for volume up, {"status":2} for volume down, and {} for any other key.
     */
    private String volumeJson(int keyCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                jsonObject.put("status", 1);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                jsonObject.put("status", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onCheck(BackInterceptCallback listner) {
        backListener = listner;
    }

    public class AutoRotateListener extends OrientationEventListener {
        public AutoRotateListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int i) {
            // Angles from 20 to 350 are checked against three exclusive ranges: 70–110 is mode 3,
            // 160–200 is mode 2, and 250–290 is mode 1; anything outside 20–350 is portrait, mode
            // 0. An event is sent only when the mode changes; a reading such as 45 matches no
            // range and keeps the mode.
            if (i <= 350 && i >= 20) {
                if (i > 70 && i < 110) {//右边
                    if (orientationMode == 3) {
                        return;
                    }
                    orientationMode = 3;
                    sendOrientationEvent();

                } else if (i > 160 && i < 200) {//底边
                    if (orientationMode == 2) {
                        return;
                    }
                    orientationMode = 2;
                    sendOrientationEvent();

                } else if (i > 250 && i < 290) {//左边
                    if (orientationMode == 1) {
                        return;
                    }
                    orientationMode = 1;
                    sendOrientationEvent();
                }
            } else {//竖屏（小于20或大于350）
                if (orientationMode == 0) {
                    return;
                }
                orientationMode = 0;
                sendOrientationEvent();
            }
            // 参数要求自动旋转时应用屏幕方向
            if (params != null && params.getAutoRotateFlag() == 1) {
                // Reached on a mode change or on a reading between ranges; a repeat reading in the
                // same range returns earlier and skips this.
                applyRequestedOrientation();
            }
        }
    }

    /**
     * 系统自带自动旋转是否开启
     */
    private boolean isAutoRotateOn() {
        boolean autoRotate = false;
        try {
            // Throws when the setting is missing; the catch then leaves auto-rotate reported as
            // off.
            int autoRotateInt = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            autoRotate = autoRotateInt == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autoRotate;
    }

    /**
     * 发送屏幕方向事件
     */
    private void sendOrientationEvent() {
        // The page gets orientation events only if system auto-rotate was on at creation.
        if (autoRotateEnabled && fragment != null) {
            fragment.sendWebEvent("CLIENT_ORIENTATION_EVENT", orientationJson(orientationMode));
        }
    }

    /**
     * 应用指定屏幕方向
     */
    private void applyRequestedOrientation() {
        // Maps the mode to a requested orientation; values outside 0–3 leave it unchanged.
        switch (this.orientationMode) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * For example, type 3 yields {"orientation":3}.
     */
    private String orientationJson(int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orientation", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onSwipeToCloseBefore() {
        // Runs any pending exit before the swipe closes the screen.
        if (exitHelper.hasPendingExit()) {
            exitHelper.runExit();
        }
    }
}
