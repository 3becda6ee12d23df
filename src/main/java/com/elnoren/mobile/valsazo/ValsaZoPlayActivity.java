/*
 * Plays a live stream in one screen, with the video, a document page and a chat page, and adds an
 * optional voice link to the host. LivePlayerManager is a shared player that draws into a
 * TextureView. That view and the document WebView trade places between a fixed area and a
 * draggable floating area as the orientation changes. Two handler loops start from onResume and
 * stop in onPause: a status fetch every 10 s and an online-count report every 30 s. The chat page
 * and the meeting SDK both feed the microphone button. That button keeps its state in its view tag
 * and drives the timers. onCreate must finish its setup before onResume, because the loops read
 * liveParams and the views.
 */
package com.elnoren.mobile.valsazo;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.google.common.collect.Lists;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.interfaces.InitCallBack;

import app.network.ApiClients;
import app.widget.ToastUtils2;
import app.live.player.LivePlayerManager;
import ext.app.main.player.LivePlayerListener;
import app.live.player.TimeUtils;
import app.valsazo.ui.LiveWebCallback;
import app.valsazo.ui.LiveJsBridge;
import app.web.view.ReportingWebViewClient;
import app.util2.ImageLoader2;
import app.net.http2.StatusBarUtil;
import app.net.http2.StringUtils3;
import app.net.http2.DisplayUtils;
import app.voice.AudioRecordManager;
import app.forward.AttachmentFactory;
import app.misavio.ServerUrls;
import app.course.chapter.url.LiveParamsHolder;
import app.zendalin.hook.WebHookManager;
import useragent.UserAgentHelper;
import course.api.LiveApi;
import json.JsonParser;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the web-page bridge callbacks, the operation-bar callbacks and the toast-button
 * callbacks. The orientation and network hooks come from the base activity.
 */
public class ValsaZoPlayActivity extends RkBaseLiveActivity
    implements LiveWebCallback, RkPlayOperationLayout.OperationListener, RkToastLayout.ToastActionListener {

    // Live status used when the status is unknown or could not be fetched.
    public static final int STATUS_NONE = 3856;

    // States of the microphone button, kept as the button's tag.
    public static final class MicState {
        /**
         * updateMicState, the click handler, HeadsetReceiver2 and onDestroy pass and compare the
         * raw values 0–3, not these constants.
         */
        public static final int IDLE = 0;

        public static final int CONNECTED = 1;

        public static final int CONNECTING = 2;

        public static final int HIDDEN = 3;
    }

    /**
     * Created in parseIntentParams, which runs before setPortraitLock asks for the camera and
     * microphone permissions.
     */
    public RxPermissions permissionRequester;

    /**
     * Parent of docContainer. Its height is switched between videoHeight (normal window) and
     * MATCH_PARENT (large window).
     */
    public RelativeLayout docLayout;

    /**
     * Holds exactly one child at index 0, either docWebView or videoTexture. Every swap method
     * removes index 0 here and in the floating container, then adds the other view, so each
     * container must hold one child.
     */
    public RelativeLayout docContainer;

    public ProgressBar loadingBar;

    public RkPlayOperationLayout operationLayout;

    public RkToastLayout toastLayout;

    /**
     * Floating, draggable area whose content view holds whichever of videoTexture or docWebView is
     * not in docContainer.
     */
    public RkDragContainer dragContainer;

    public TextureView videoTexture;

    /**
     * Built once from the first available SurfaceTexture and handed to the player. It is released
     * and set to null when the texture is destroyed, so a later texture gets a new Surface.
     */
    public Surface videoSurface;

    public SurfaceTexture surfaceTexture;

    public RelativeLayout chatContainer;

    public WebView chatWebView;

    public WebView docWebView;

    public TextView micButton;

    /**
     * Measured once in initScreenMetrics at creation. The landscape drag bounds reuse these values
     * with width and height crossed.
     */
    public int screenWidth;

    public int screenHeight;

    /**
     * The 600 default is replaced in initScreenMetrics by a 16:9 height taken from the screen
     * width.
     */
    public int videoHeight = 600;

    public int statusBarHeight;

    /**
     * Added to the shared player manager in registerPlayerListeners and removed in onDestroy, so
     * its callbacks stop once the activity ends.
     */
    public final LivePlayerListener playerListener = new PlayerListener();

    public LiveParams liveParams;

    /**
     * Built from liveParams with an info query value added. The chat page loads it, and its scheme
     * and authority also give the document page's address.
     */
    public String viewerUrl;

    public String liveTitle;

    public HeadsetReceiver2 headsetReceiver;

    /**
     * One bridge object shared by both web views under the JavaScript name "bridge". Its callbacks
     * land in the LiveWebCallback methods of this activity.
     */
    public final LiveJsBridge jsBridge = new LiveJsBridge();

    /**
     * Runs the delayed drag-bound setup. It is cleared in onDestroy and when the live is shown as
     * deleted.
     */
    public final Handler uiHandler = new Handler();

    /**
     * Drives the 10-second status loop. Only handleLiveStatus posts statusRunnable here, and
     * setReverseLandscapeLock clears it.
     */
    public final Handler statusHandler = new Handler();

    /**
     * Drives the 30-second online-count loop. Each post clears earlier ones first, so at most one
     * run is pending.
     */
    public final Handler pollHandler = new Handler();

    public final Handler timerHandler = new Handler();

    /**
     * Goes through a lambda, so pollLiveStatus reads the current fields each time it fires.
     */
    public Runnable pollRunnable = () -> pollLiveStatus();

    public final Runnable statusRunnable = () -> fetchLiveStatus();

    /**
     * Last status passed to handleLiveStatus. It is stored even when the rest of that method
     * returns early. While it is 0 or STATUS_NONE, pollLiveStatus only reschedules itself.
     */
    public int liveStatus = 0;

    /**
     * Seconds the button has spent in state 2. ElapsedTimer adds one each second, and
     * stopElapsedTimer resets it to 0.
     */
    public long elapsedSeconds = 0L;

    /**
     * Lets the orientation callbacks skip a relayout when the window already has the wanted style.
     * The show methods set it before they check the containers.
     */
    public RkWindowStyle windowStyle = RkWindowStyle.NORMAL;

    /**
     * Started on entering state 1. If nothing moves the button out of that state within 60 s,
     * onFinish puts it back to state 0. The one-second ticks do nothing.
     */
    public CountDownTimer countdownTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            ValsaZoPlayActivity.this.updateMicState(0);
        }
    };

    public ElapsedTimer elapsedTimer = new ElapsedTimer();

    /**
     * Read by PlayerListener.onPrepared: true starts playback, false pauses it. It is cleared on
     * losing the network or leaving Wi-Fi, and set again by the toast buttons or on regaining
     * Wi-Fi.
     */
    public boolean networkOk = true;

    /**
     * Stores the state in the button's tag first, since the tag is the only record that other code
     * reads back. Each case cancels or starts both timers together, so only one runs at a time.
     * Any value other than 0–3 sets the tag and changes nothing else.
     */
    private void updateMicState(int state) {
        this.micButton.setTag(Integer.valueOf(state));
        switch (state) {
        // State 1 starts the 60 s fallback countdown and shows the disconnect drawable and text.
        case 1:
            this.countdownTimer.start();
            stopElapsedTimer();
            this.micButton
                .setBackground(getResources().getDrawable(R.drawable.cc_disconn_micro_phone));
            this.micButton.setText(R.string.ys_disconn_micro_phone);
            this.micButton.setVisibility(View.VISIBLE);
            return;
        // State 2 runs the per-second elapsed timer. The text starts at "00:00" until the first
        // tick, one second later, replaces it.
        case 2:
            this.countdownTimer.cancel();
            startElapsedTimer();
            this.micButton.setBackground(getResources().getDrawable(R.drawable.cc_connecting));
            this.micButton.setText("00:00");
            this.micButton.setVisibility(View.VISIBLE);
            return;
        // State 3 hides the button. A hidden button cannot be clicked, so no click handler branch
        // is needed for it.
        case 3:
            this.countdownTimer.cancel();
            stopElapsedTimer();
            this.micButton.setVisibility(View.GONE);
            return;
        case 0:
            this.countdownTimer.cancel();
            stopElapsedTimer();
            this.micButton.setBackground(getResources().getDrawable(R.drawable.cc_conn_micro_phone));
            this.micButton.setText(R.string.ys_conn_micro_phone);
            this.micButton.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Switches audio between the loudspeaker and the earpiece path. Each branch acts only when the
     * speaker is not already in the wanted state, so repeated calls do nothing.
     */
    private void setSpeakerphone(boolean on) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 24, if notification-policy access is not granted, this opens the settings
        // screen and returns without touching the audio routing.
        if (Build.VERSION.SDK_INT >= 24 && notificationManager != null
                && !notificationManager.isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
            startActivity(intent);
            return;
        }
        if (on) {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                // Mode 0 is MODE_NORMAL. The system stream (1) is then set back to its own current
                // volume with no UI flags.
                audioManager.setMode(0);
                audioManager.setStreamVolume(1, audioManager.getStreamVolume(1), 0);
            }
        } else if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
            // Mode 3 is MODE_IN_COMMUNICATION, and the voice-call stream (0) is raised to its
            // maximum.
            audioManager.setMode(3);
            audioManager.setStreamVolume(0, audioManager.getStreamMaxVolume(0), 0);
        }
    }

    /**
     * Reports this viewer as online. Nothing is sent without live params or for a guest account.
     */
    private void pollLiveStatus() {
        if (isLiveEmpty() || AccountManager.getInstance().isGuest()) {
            return;
        }
        // The report starts only after fetchLiveStatus stores a real status. Until then this
        // method just checks again in 30 s.
        if (this.liveStatus == 0 || this.liveStatus == STATUS_NONE) {
            this.pollHandler.removeCallbacksAndMessages(null);
            this.pollHandler.postDelayed(this.pollRunnable, 30000L);
            return;
        }
        // Blank account or course fields are sent as empty strings. The flag is "0" while the
        // manager is resumable and "1" otherwise.
        ApiClients.createRequest("https://live.service.example/").create(LiveApi.class)
                .updateOnlineCount(this.liveParams.getStreamName(), this.liveParams.getVdoid(),
                        AccountManager.getInstance().getAccount().getPuid(),
                        StringUtils3.isBlank(AccountManager.getInstance().getAccount().getPic()) ? ""
                                : AccountManager.getInstance().getAccount().getPic(),
                        StringUtils3.isBlank(AccountManager.getInstance().getAccount().getName()) ? ""
                                : AccountManager.getInstance().getAccount().getName(),
                        LivePlayerManager.getInstance().isResumable() ? "0" : "1",
                        StringUtils3.isBlank(this.liveParams.getCourseId()) ? ""
                                : this.liveParams.getCourseId(),
                        !StringUtils3.isBlank(this.liveParams.getFunconfig()) ? this.liveParams.getFunconfig()
                                : "").observe(this, data -> {
            // A null result, a success and an error each schedule the next run in 30 s. A success
            // also clears the resumable flag, so later reports send "1".
            if (data == null) {
                this.pollHandler.removeCallbacksAndMessages(null);
                this.pollHandler.postDelayed(this.pollRunnable, 30000L);
                return;
            }
            if (data.isSuccess()) {
                LivePlayerManager.getInstance().setResumable(false);
                this.pollHandler.removeCallbacksAndMessages(null);
                this.pollHandler.postDelayed(this.pollRunnable, 30000L);
            } else if (data.isError()) {
                this.pollHandler.removeCallbacksAndMessages(null);
                this.pollHandler.postDelayed(this.pollRunnable, 30000L);
            }
        });
    }

    /**
     * Restarts the player on the same data source. The surface is set again after prepareAsync
     * because a reset player no longer has it. Only PlayerListener.onError calls this.
     */
    private void reloadPlayer() {
        try {
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().softReset();
                LivePlayerManager.getInstance().getPlayer()
                        .setDataSource(LivePlayerManager.getInstance().getPlayer().getDataSource());
                LivePlayerManager.getInstance().getPlayer().prepareAsync();
                if (this.videoSurface != null) {
                    LivePlayerManager.getInstance().getPlayer().setSurface(this.videoSurface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.toastLayout.setTip(R.string.cc_connect_error).setButtonText(R.string.cc_reload);
            this.toastLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing first keeps at most one tick pending even when the timer is started twice. The
     * first tick comes after one second.
     */
    private void startElapsedTimer() {
        this.timerHandler.removeCallbacksAndMessages(null);
        this.timerHandler.postDelayed(this.elapsedTimer, 1000L);
    }

    /**
     * Starts the player only if it is prepared, and clears the started flag that pausePlayback
     * sets. It then restarts both loops at once, since pausePlayback cancelled them.
     */
    private void resumePlayback() {
        if (LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().isPrepared()) {
            LivePlayerManager.getInstance().getPlayer().start();
            LivePlayerManager.getInstance().setStarted(false);
        }
        this.operationLayout.setPlaying(true);
        fetchLiveStatus();
        pollLiveStatus();
    }

    /**
     * Does nothing unless the player is prepared. It clears prepared afterwards, so a later status
     * of 1 in handleLiveStatus calls startPlayer again.
     */
    private void stopPlayback() {
        if (!LivePlayerManager.getInstance().isPrepared()) {
            return;
        }
        if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().getPlayer().stop();
        }
        LivePlayerManager.getInstance().setPrepared(false);
    }

    private void unregisterHeadsetReceiver() {
        if (this.headsetReceiver != null) {
            unregisterReceiver(this.headsetReceiver);
        }
    }

    /**
     * Makes the document fill the screen and puts the video in the floating area. If docContainer
     * already holds the web view, only the size changes. Otherwise the two views swap, but only
     * when both containers have a child; if not, it returns after setting windowStyle.
     */
    private void showLargeWindow() {
        this.windowStyle = RkWindowStyle.LARGE;
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        if (this.docContainer.getChildAt(0) instanceof WebView) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.docLayout.setLayoutParams(layoutParams);
            onShowView(true);
            // The screen sizes were measured at creation and are used crossed here: the first
            // bound uses screenHeight, the second screenWidth minus the status bar, with 20 dp and
            // 50 dp margins. For example, a height of 1920, a floating width of 400 and 20 dp of
            // 60 px give 1460.
            this.dragContainer.setDragBounds(
                    (screenHeight - this.dragContainer.getWidth()) - DisplayUtils.dp2px(this, 20.0f),
                    ((screenWidth - this.statusBarHeight) - this.dragContainer.getHeight()) - DisplayUtils.dp2px(this, 50.0f),
                    DisplayUtils.dp2px(this, 20.0f),
                    DisplayUtils.dp2px(this, 50.0f));
            this.chatContainer.setVisibility(View.GONE);
        } else if (this.docContainer.getChildCount() > 0 && this.dragContainer.getContentView().getChildCount() > 0) {
            this.docContainer.removeViewAt(0);
            this.dragContainer.getContentView().removeViewAt(0);
            this.docContainer.addView(this.docWebView);
            this.dragContainer.getContentView().addView(this.videoTexture);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.docLayout.setLayoutParams(layoutParams);
            onShowView(true);
            this.dragContainer.setDragBounds(
                    (screenHeight - this.dragContainer.getWidth()) - DisplayUtils.dp2px(this, 20.0f),
                    ((screenWidth - this.statusBarHeight) - this.dragContainer.getHeight()) - DisplayUtils.dp2px(this, 50.0f),
                    DisplayUtils.dp2px(this, 20.0f),
                    DisplayUtils.dp2px(this, 50.0f));
            this.chatContainer.setVisibility(View.GONE);
        } else {
            return;
        }
        // Full-screen is hidden in this layout, and the switch control stays shown.
        this.operationLayout.showBack(false).showTitle(false).showShare(false).showFullScreen(false)
                .showFloat(false).showMore(false).showSwitch(true);
    }

    /**
     * Puts the video back in the fixed area, videoHeight tall, with the document floating and the
     * chat page visible. The swap is done only if the video sits in docContainer and both
     * containers have a child.
     */
    private void showNormalWindow() {
        this.windowStyle = RkWindowStyle.NORMAL;
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        if (this.docContainer.getChildAt(0) instanceof TextureView) {
            if (this.docContainer.getChildCount() > 0 && this.dragContainer.getContentView().getChildCount() > 0) {
                this.docContainer.removeViewAt(0);
                this.dragContainer.getContentView().removeViewAt(0);
                this.docContainer.addView(this.videoTexture);
                this.dragContainer.getContentView().addView(this.docWebView);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.videoHeight);
                this.docLayout.setLayoutParams(layoutParams);
                onShowView(true);
                this.chatContainer.setVisibility(View.VISIBLE);
                // Bounds limit the floating area to below the video. For example, screenHeight
                // 1920, status bar 72, videoHeight 607 and a floating height of 300 give 941 for
                // the last value.
                this.dragContainer.setDragBounds(screenWidth - this.dragContainer.getWidth(), this.videoHeight, 0,
                        (screenHeight - this.statusBarHeight - this.videoHeight) - this.dragContainer.getHeight());
            } else {
                return;
            }
        } else {
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.videoHeight);
            this.docLayout.setLayoutParams(layoutParams2);
            onShowView(true);
            this.chatContainer.setVisibility(View.VISIBLE);
            this.dragContainer.setDragBounds(screenWidth - this.dragContainer.getWidth(), this.videoHeight, 0,
                    (screenHeight - this.statusBarHeight - this.videoHeight) - this.dragContainer.getHeight());
        }
        this.operationLayout.showBack(false).showTitle(false).showShare(false).showFullScreen(true)
                .showFloat(false).showMore(false).showSwitch(true);
    }

    /**
     * Picks the audio route for a voice call. From API 23, on devices with audio output, it scans
     * all devices (flag 3) for a wired headset (type 3) or wired headphones (type 4), and turns
     * the loudspeaker on only if neither is found. Older versions always use the loudspeaker.
     */
    private void setLandscapeLock() {
        PackageManager packageManager = getPackageManager();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            if (packageManager.hasSystemFeature("android.hardware.audio.output")) {
                if (audioManager == null) {
                    return;
                }
                boolean hasHeadset = false;
                for (AudioDeviceInfo audioDeviceInfo : audioManager.getDevices(3)) {
                    if (audioDeviceInfo.getType() == 3 || audioDeviceInfo.getType() == 4) {
                        hasHeadset = true;
                        break;
                    }
                }
                setSpeakerphone(!hasHeadset);
            }
        } else {
            setSpeakerphone(true);
        }
    }

    /**
     * Asks for camera and microphone together. requestEach sends one result per permission in the
     * order asked, so index 0 is the camera and index 1 is the microphone.
     */
    @SuppressLint({"CheckResult"})
    private void setPortraitLock() {
        final List<Boolean> permissions = Lists.newArrayListWithCapacity(2);
        this.permissionRequester.requestEach("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                .subscribe((Consumer<Permission>) result -> {
                    permissions.add(Boolean.valueOf(result.granted));
                    // Only after both answers arrive is a toast shown for each denied permission;
                    // the list is cleared then so a later round starts from empty.
                    if (permissions.size() == 2) {
                        boolean hasCamera = (permissions.get(0)).booleanValue();
                        boolean hasRecord = (permissions.get(1)).booleanValue();
                        if (!hasCamera || !hasRecord) {
                            if (!hasCamera) {
                                ToastUtils2.showToast(this, R.string.public_permission_camera);
                            }
                            if (!hasRecord) {
                                ToastUtils2.showToast(this, R.string.public_permission_record_audio);
                            }
                            permissions.clear();
                        }
                    }
                });
    }

    /**
     * Cancels the pending status fetch, which ends the 10-second loop until resumePlayback or
     * handleLiveStatus starts it again.
     */
    private void setReverseLandscapeLock() {
        this.statusHandler.removeCallbacksAndMessages(null);
    }

    private void cancelPollCallbacks() {
        this.pollHandler.removeCallbacksAndMessages(null);
    }

    private void exitLive() {
        stopPlayback();
        finish();
    }

    /**
     * Called when the floating area is swapped by drag. It exchanges the two views between the
     * containers and always reports the floating area as shown, unlike onSwapView.
     */
    private void swapVideoAndDoc() {
        if (this.docContainer.getChildAt(0) instanceof WebView) {
            this.docContainer.removeViewAt(0);
            this.dragContainer.getContentView().removeViewAt(0);
            this.docContainer.addView(this.videoTexture);
            this.dragContainer.getContentView().addView(this.docWebView);
            onShowView(true);
            this.operationLayout.showSwitch(true);
            return;
        }
        this.docContainer.removeViewAt(0);
        this.dragContainer.getContentView().removeViewAt(0);
        this.docContainer.addView(this.docWebView);
        this.dragContainer.getContentView().addView(this.videoTexture);
        onShowView(true);
        this.operationLayout.showSwitch(true);
    }

    /**
     * Resetting the count makes the next stretch in state 2 count from zero again.
     */
    private void stopElapsedTimer() {
        this.timerHandler.removeCallbacksAndMessages(null);
        this.elapsedSeconds = 0L;
    }

    /**
     * Turns the account's uid, name and avatar into JSON, then UTF-8 bytes, then Base64.
     * URL-encoding then turns Base64's '+', '/' and '=' into percent escapes. Any failure returns
     * an empty string.
     */
    private String buildUserInfoBase64() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", AccountManager.getInstance().getAccount().getUid());
            object.put("name", AccountManager.getInstance().getAccount().getName());
            object.put("avatar", AccountManager.getInstance().getAccount().getPic());
            // Encoded without line breaks and URL escaped for use as a query value.
            return URLEncoder.encode(Base64.encodeToString(object.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks the server whether this live was deleted. The response body has a "data" field that is
     * itself a JSON string, and its "description" is parsed as LiveParams. A non-zero deleteInfo
     * opens the deleted dialog. Failed responses are ignored.
     */
    private void checkLiveDeleted() {
        if (isLiveEmpty()) {
            return;
        }
        ApiClients.createRequest("https://live.example").create(LiveApi.class)
                .getLiveDetail(this.liveParams.getStreamName(), this.liveParams.getVdoid())
                .observe(this, response -> {
                    if (response != null && response.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.data);
                            String optString = new JSONObject(jsonObject.getString("data")).optString("description");
                            if (JsonParser.getInstance().fromJson(
                                    optString, LiveParams.class).getDeleteInfo() != 0) {
                                showLiveDeletedDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the viewer URL with an info value holding the encoded user info, or "" when params
     * or the URL are missing or it fails to parse.
     */
    private String buildViewerUrl() {
        if (isLiveEmpty()) {
            return "";
        }
        String viewerUrl = this.liveParams.getViewerUrl();
        if (StringUtils3.isEmpty(viewerUrl)) {
            return "";
        }
        try {
            URL url = new URL(viewerUrl);
            String query = url.getQuery();
            if (StringUtils3.isEmpty(query)) {
                return viewerUrl + "?info=" + buildUserInfoBase64();
            }
            StringBuilder sb = new StringBuilder();
            boolean infoFound = false;
            for (String param : query.split("&")) {
                // Only a parameter that starts with exactly "info=" is replaced, so "xinfo=1" is
                // kept. Each part gets a trailing '&', and the last one is cut off below.
                if (param.indexOf("info=") == 0) {
                    sb.append("info=");
                    sb.append(buildUserInfoBase64());
                    sb.append("&");
                    infoFound = true;
                } else {
                    sb.append(param);
                    sb.append("&");
                }
            }
            if (infoFound) {
                String[] viewerUrlNoParamArr = viewerUrl.split("\\?");
                StringBuilder viewerUrlNoParamSb = new StringBuilder();
                viewerUrlNoParamSb.append(viewerUrlNoParamArr[0]);
                viewerUrlNoParamSb.append("?");
                viewerUrlNoParamSb.append(sb.substring(0, sb.length() - 1));
                return viewerUrlNoParamSb.toString();
            }
            // A query without info keeps every parameter and appends "&info=…".
            StringBuilder sb2 = new StringBuilder();
            sb2.append(viewerUrl);
            sb2.append("&info=");
            sb2.append(buildUserInfoBase64());
            return sb2.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the application context, so the WebView does not hold the activity. The bridge is added
     * before the first load, because a JavaScript interface is seen only by pages loaded after it
     * is added.
     */
    private void initChatWebView() {
        this.chatContainer = findViewById(R.id.chat_container);
        this.chatWebView = new WebView(getApplicationContext());
        this.chatWebView.getSettings().setJavaScriptEnabled(true);
        this.chatWebView.getSettings().setSavePassword(false);
        this.chatWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        // "LearningClient" is added straight onto the default user agent with no space, and any
        // non-ASCII characters are then escaped.
        this.chatWebView
                .getSettings()
                .setUserAgentString(
                        UserAgentHelper.escapeNonAscii(this.chatWebView.getSettings().getUserAgentString()
                                + "LearningClient"));
        this.chatWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.chatWebView.getSettings().setDomStorageEnabled(true);
        this.chatWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= 21) {
            this.chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.chatWebView.setWebViewClient(new ReportingWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                if (ValsaZoPlayActivity.this.chatWebView != null) {
                    ValsaZoPlayActivity.this.chatWebView.loadUrl("javascript:shareWhiteboard()");
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                    SslError sslError) {
                // Certificate errors are ignored only in debug builds; all other builds cancel the
                // load.
                if (StudyBuildConfig.DEBUG) {
                    sslErrorHandler.proceed();
                } else {
                    sslErrorHandler.cancel();
                }
            }
        });
        this.chatWebView.addJavascriptInterface(this.jsBridge, "bridge");
        this.chatWebView.loadUrl(this.viewerUrl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.chatWebView.setLayoutParams(layoutParams);
        this.chatContainer.addView(this.chatWebView);
    }

    /**
     * Creates the document view before adding it and sizes the outer layout to the video height.
     * This relies on initScreenMetrics having already run in parseIntentParams.
     */
    private void initDocContainer() {
        initDocWebView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.docContainer.addView(this.docWebView, layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.videoHeight);
        this.docLayout.setLayoutParams(layoutParams2);
    }

    /**
     * Puts the video in the floating area and keeps it invisible for 300 ms. Sizes read during
     * onCreate would be 0 before layout, so the bounds are set only after that delay.
     */
    private void initVideoView() {
        this.dragContainer = findViewById(R.id.video_container);
        this.videoTexture = new TextureView(this);
        this.dragContainer.getContentView().addView(this.videoTexture);
        this.dragContainer.setVisibility(View.INVISIBLE);
        this.uiHandler.postDelayed(() -> {
            this.dragContainer.setDragBounds(this.screenWidth - this.dragContainer.getWidth(),
                    this.videoHeight, 0,
                    (this.screenHeight - this.statusBarHeight - this.videoHeight)
                            - this.dragContainer.getHeight());
            this.dragContainer.setVisibility(View.VISIBLE);
        }, 300L);
    }

    /**
     * Order matters. parseIntentParams supplies liveParams, viewerUrl and the screen sizes that
     * initLayout's web views and layouts use. bindListeners needs the views that initLayout
     * created.
     */
    private void initViews() {
        parseIntentParams();
        initLayout();
        bindListeners();
        registerPlayerListeners();
        registerHeadsetReceiver();
        setPortraitLock();
        checkLiveDeleted();
    }

    private void parseIntentParams() {
        // Missing params leave liveParams null, so viewerUrl is "" and most later methods return
        // early through isLiveEmpty.
        this.liveParams = getIntent().getParcelableExtra("live_params");
        this.viewerUrl = buildViewerUrl();
        this.liveTitle = getIntent().getStringExtra("title");
        this.permissionRequester = new RxPermissions(this);
        initScreenMetrics();
    }

    /**
     * Set up like the chat view, but without DOM storage or the changed user agent.
     */
    private void initDocWebView() {
        this.docWebView = new WebView(getApplicationContext());
        this.docWebView.getSettings().setJavaScriptEnabled(true);
        this.docWebView.getSettings().setSavePassword(false);
        this.docWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.docWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.docWebView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= 21) {
            this.docWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.docWebView.setWebViewClient(new ReportingWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                    SslError sslError) {
                if (StudyBuildConfig.DEBUG) {
                    sslErrorHandler.proceed();
                } else {
                    sslErrorHandler.cancel();
                }
            }
        });
        this.docWebView.addJavascriptInterface(this.jsBridge, "bridge");
        // Loads the share page on the viewer URL's host. An empty or malformed viewerUrl makes
        // buildShareUrl return "", so nothing real is loaded.
        this.docWebView.loadUrl(buildShareUrl(this.viewerUrl));
    }

    private void bindListeners() {
        this.jsBridge.bind(this, getWeakHandler());
        this.operationLayout.setOperationListener(this);
        this.toastLayout.setListener(this);
        this.videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width,
                    int height) {
                // The Surface is built only once, on the first available texture, and the player
                // gets it only if one already exists. reloadPlayer and onPrepared set it again
                // later.
                ValsaZoPlayActivity.this.surfaceTexture = surfaceTexture;
                if (ValsaZoPlayActivity.this.videoSurface == null) {
                    ValsaZoPlayActivity.this.videoSurface = new Surface(
                            ValsaZoPlayActivity.this.surfaceTexture);
                    if (LivePlayerManager.getInstance().hasPlayer()) {
                        LivePlayerManager.getInstance().getPlayer()
                                .setSurface(ValsaZoPlayActivity.this.videoSurface);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (LivePlayerManager.getInstance().hasPlayer()) {
                    LivePlayerManager.getInstance().getPlayer().setSurface(null);
                }
                if (ValsaZoPlayActivity.this.videoSurface != null) {
                    ValsaZoPlayActivity.this.videoSurface.release();
                    ValsaZoPlayActivity.this.videoSurface = null;
                }
                ValsaZoPlayActivity.this.surfaceTexture = null;
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width,
                    int height) {
                if (LivePlayerManager.getInstance().hasPlayer()
                        && LivePlayerManager.getInstance().getPlayer().isPlaying()) {
                    LivePlayerManager.getInstance().getPlayer()
                            .setVideoScalingMode(2);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        this.dragContainer.setOnSwapListener(() -> {
            swapVideoAndDoc();
        });
        // Reads the state from the tag. The button becomes clickable only after updateMicState
        // makes it visible, and that sets the tag first.
        this.micButton.setOnClickListener((View v) -> {
                int state = (int) v.getTag();
                // In state 0, a request is refused with a toast while the record manager reports
                // state 1. Otherwise the chat page is asked to apply with '1' and the 60 s
                // countdown starts.
                if (state == 0) {
                    if (AudioRecordManager.getInstance() != null
                            && AudioRecordManager.getInstance().getRecordState() == 1) {
                        ToastUtils2.showToast(this, R.string.vl_is_recording);
                        return;
                    }
                    if (this.chatWebView != null) {
                        this.chatWebView.loadUrl("javascript:RKLBAttendee.applyConnect('1')");
                    }
                    updateMicState(1);
                } else if (state == 1) {
                    if (this.chatWebView != null) {
                        this.chatWebView.loadUrl("javascript:RKLBAttendee.applyConnect('0')");
                    }
                    updateMicState(0);
                } else if (state == 2) {
                    CustomerDialog customerDialog = new CustomerDialog(this);
                    customerDialog.setMessageRes(R.string.ys_end_micro_phone);
                    customerDialog.setCancelable(false);
                    customerDialog.setNegativeButton(R.string.cancel, 
                            (DialogInterface dialogInterface, int which) -> {
                                dialogInterface.dismiss();
                            });
                    customerDialog.setPositiveButton(R.string.ys_end, 
                            (DialogInterface dialogInterface, int which) -> {
                                dialogInterface.dismiss();
                                updateMicState(0);
                                if (RKCloud.isSDKInitSuccess()) {
                                    RKCloudMeeting.rkCloudMeetingManager.hangup();
                                }
                            });
                    customerDialog.show();
                }
            });
    }

    /**
     * For example, a screen width of 1080 gives 1080 × 9 / 16 = 607.5, cut to 607 for videoHeight.
     */
    private void initScreenMetrics() {
        this.statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        this.screenWidth = DisplayUtils.getScreenWidth(this);
        this.screenHeight = DisplayUtils.getScreenHeight(this);
        this.videoHeight = (int) ((this.screenWidth * 9.0f) / 16.0f);
    }

    private void registerPlayerListeners() {
        LivePlayerManager.getInstance().initPlayer(this);
        LivePlayerManager.getInstance().addListener(this.playerListener);
    }

    /**
     * The document container is set up before the chat and video views. The microphone button
     * starts hidden and without a tag, and only becomes visible through updateMicState, as in
     * onApplyConnectResult.
     */
    private void initLayout() {
        this.docLayout = findViewById(R.id.rlo_doc);
        this.docContainer = findViewById(R.id.doc_container);
        initDocContainer();
        this.loadingBar = findViewById(R.id.pb_loading);
        this.operationLayout = findViewById(R.id.operation_layout);
        this.operationLayout.setVisibility(View.VISIBLE);
        this.operationLayout.setTitle(this.liveTitle).showFloat(false).showMore(false);
        this.toastLayout = findViewById(R.id.toast_layout);
        this.toastLayout.setVisibility(View.GONE);
        initChatWebView();
        initVideoView();
        this.micButton = findViewById(R.id.microphone);
        this.micButton.setBackground(getResources().getDrawable(R.drawable.cc_conn_micro_phone));
        this.micButton.setText(R.string.ys_conn_micro_phone);
        this.micButton.setVisibility(View.GONE);
    }

    private boolean isLiveEmpty() {
        return this.liveParams == null;
    }

    /**
     * Runs once per player session. The muted flag works as a done-marker: it is set at the end,
     * and later calls return early. Bad funconfig JSON skips only the request; the event is still
     * posted and the flag still set.
     */
    private void reportJobFinished() {
        if (LivePlayerManager.getInstance().isMuted() || isLiveEmpty()) {
            return;
        }
        String funConfig = this.liveParams.getFunconfig();
        if (!StringUtils3.isEmpty(funConfig)) {
            try {
                String jobFinished = new JSONObject(funConfig).optString("jobFinishedUrl");
                if (!StringUtils3.isEmpty(jobFinished)) {
                    // Requests jobFinishedUrl from funconfig and ignores both the response and any
                    // failure.
                    ApiClients.createRequest(ServerUrls.mooc1ApiUrl)
                            .create(LiveApi.class)
                            .fetchUrlBody(jobFinished)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable e) {
                                }
                            });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().post(new LiveParamsHolder(this.liveParams));
        LivePlayerManager.getInstance().setMuted(true);
    }

    /**
     * Stops playback and every pending loop and delayed task before showing the dialog, so nothing
     * restarts playback under it. The dialog cannot be cancelled, and OK finishes the activity.
     */
    private void showLiveDeletedDialog() {
        stopPlayback();
        this.uiHandler.removeCallbacksAndMessages(null);
        setReverseLandscapeLock();
        cancelPollCallbacks();
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setTitle(R.string.live_tip);
        customerDialog.setMessageRes(R.string.live_deleted);
        customerDialog.setCancelable(false);
        customerDialog.setPositiveButton(R.string.sure, 
                (DialogInterface dialogInterface, int which) -> {
                    dialogInterface.dismiss();
                    finish();
                });
        customerDialog.show();
    }

    /**
     * Fetches the stream's status. Only handleLiveStatus schedules the next fetch, so a null
     * response or a JSON parse failure ends the loop until resumePlayback calls this again.
     */
    private void fetchLiveStatus() {
        if (isLiveEmpty()) {
            return;
        }
        ApiClients.createRequest("https://live.service.example/").create(LiveApi.class)
                .getLiveStatus(this.liveParams.getStreamName(), this.liveParams.getVdoid())
                .observe(this, response -> {
                    if (response != null && response.isSuccess()) {
                        try {
                            String livestatus = new JSONObject(response.data)
                                    .optString("livestatus");
                            // An empty "livestatus" and an error response are both treated as
                            // STATUS_NONE. That keeps the loop running without changing what is
                            // shown.
                            if (!StringUtils3.isEmpty(livestatus)) {
                                int status = Integer.parseInt(livestatus);
                                handleLiveStatus(this.liveParams.getStreamName(), status);
                            } else {
                                handleLiveStatus(this.liveParams.getStreamName(), STATUS_NONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (response != null && response.isError()) {
                        handleLiveStatus(this.liveParams.getStreamName(), STATUS_NONE);
                    }
                });
    }

    /**
     * Pauses only a prepared player, and marks it as started so resumePlayback can tell. It then
     * cancels both loops, so the app does no network polling while paused.
     */
    private void pausePlayback() {
        if (LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().isPrepared()) {
            LivePlayerManager.getInstance().getPlayer().pause();
            LivePlayerManager.getInstance().setStarted(true);
        }
        this.operationLayout.setPlaying(false);
        setReverseLandscapeLock();
        cancelPollCallbacks();
    }

    /**
     * Needs params and a non-blank RTMP pull URL. Prepared is set right after prepareAsync, before
     * PlayerListener.onPrepared fires, so stopPlayback treats a preparing player as prepared.
     */
    private void startPlayer() {
        if (isLiveEmpty() || StringUtils3.isBlank(this.liveParams.getPullUrl().getRtmpPullUrl())) {
            return;
        }
        if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().open(this.liveParams.getPullUrl().getRtmpPullUrl());
            LivePlayerManager.getInstance().getPlayer().prepareAsync();
            LivePlayerManager.getInstance().setPrepared(true);
        }
    }

    /**
     * Unregistered in onDestroy through unregisterHeadsetReceiver.
     */
    private void registerHeadsetReceiver() {
        this.headsetReceiver = new HeadsetReceiver2();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(this.headsetReceiver, intentFilter);
    }

    /**
     * Loads an empty page and clears history, then detaches the view from its parent before
     * destroy(). The field is set to null so later calls to the chat page are skipped.
     */
    private void destroyChatWebView() {
        if (this.chatWebView != null) {
            this.chatWebView
                    .loadDataWithBaseURL(null, "", "text/html", "utf-8",
                            null);
            this.chatWebView.clearHistory();
            if (this.chatWebView.getParent() != null) {
                ((ViewGroup) this.chatWebView.getParent()).removeView(this.chatWebView);
            }
            this.chatWebView.destroy();
            this.chatWebView = null;
        }
    }

    /**
     * Dials into the room as a guest for audio only. Call state 3 routes the audio and moves the
     * button to state 2. Call state 4 resets the button, unmutes the player and shuts down both
     * SDKs. Other states are ignored.
     */
    private void joinMeeting(String roomId) {
        RKCloudMeeting.rkCloudMeetingManager.dial(roomId,
                RKCloudMeetingRole.RKMEETING_ROLE_GUEST, RKCloudMeetingType.MEETING_TYPE_AUDIO,
                RKCloudVMRslType.VIDEO_MEETING_RSL_NULL, new RKCloudMeetingStateCallBack() {
                    @Override
                    public void onCallStateCallback(int callState, int i2) {
                        if (callState != 3) {
                            if (callState == 4) {
                                ValsaZoPlayActivity.this.updateMicState(0);
                                if (LivePlayerManager.getInstance().hasPlayer()) {
                                    LivePlayerManager.getInstance().getPlayer()
                                            .setPlayerMute(0);
                                }
                                RKCloudMeeting.unInit();
                                RKCloud.unInit();
                                return;
                            }
                            return;
                        }
                        ValsaZoPlayActivity.this.setLandscapeLock();
                        ValsaZoPlayActivity.this.updateMicState(2);
                    }

                    @Override
                    public void onConfControlResultCallBack(int i, int i2) {
                    }

                    @Override
                    public void onConfMemberStateChangeCallBack(String str, int i) {
                    }

                    @Override
                    public void onConfStateChangeCallBack(int i) {
                    }

                    @Override
                    public void onConfStateSYNCallBack() {
                    }
                });
    }

    private void destroyDocWebView() {
        if (this.docWebView != null) {
            this.docWebView
                    .loadDataWithBaseURL(null, "", "text/html", "utf-8",
                            null);
            this.docWebView.clearHistory();
            if (this.docWebView.getParent() != null) {
                ((ViewGroup) this.docWebView.getParent()).removeView(this.docWebView);
            }
            this.docWebView.destroy();
            this.docWebView = null;
        }
    }

    private String buildShareUrl(String viewerUrl) {
        try {
            URL url = new URL(viewerUrl);
            return url.getProtocol() + "://" + url.getAuthority() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reloads the current data source in accurate mode without resetting the player. This differs
     * from reloadPlayer, which resets and prepares again.
     */
    private void reloadStream() {
        if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().getPlayer().reload(LivePlayerManager.getInstance().getPlayer().getDataSource(), false,
                    KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    @Override
    public void onApplyTimeout() {
        updateMicState(0);
    }

    @Override
    public void onBackClick() {
        exitLive();
    }

    /**
     * Like swapVideoAndDoc, but when the video moves into the fixed area it reports the floating
     * area as hidden. That hides the floating area, which now holds the document, and tells the
     * chat page '0'.
     */
    @Override
    public void onSwapView() {
        if (this.docContainer.getChildAt(0) instanceof WebView) {
            this.docContainer.removeViewAt(0);
            this.dragContainer.getContentView().removeViewAt(0);
            this.docContainer.addView(this.videoTexture);
            this.dragContainer.getContentView().addView(this.docWebView);
            onShowView(false);
            this.operationLayout.showSwitch(true);
            return;
        }
        this.docContainer.removeViewAt(0);
        this.dragContainer.getContentView().removeViewAt(0);
        this.docContainer.addView(this.docWebView);
        this.dragContainer.getContentView().addView(this.videoTexture);
        onShowView(true);
        this.operationLayout.showSwitch(true);
    }

    @Override
    public void onLandscape() {
        super.onLandscape();
        // Skips the relayout when the large window is already showing. Reverse landscape below
        // uses the same check.
        if (this.windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        showLargeWindow();
    }

    @Override
    public void onPortrait() {
        super.onPortrait();
        if (this.windowStyle == RkWindowStyle.NORMAL) {
            return;
        }
        showNormalWindow();
    }

    @Override
    public void onReverseLandscape() {
        super.onReverseLandscape();
        if (this.windowStyle == RkWindowStyle.LARGE) {
            return;
        }
        showLargeWindow();
    }

    @Override
    public void onShare() {
        // Guests cannot share, and nothing is shared without live params. The attachment is built
        // from the live params and title and passed to the forward screen.
        if (AccountManager.getInstance().isGuest() || isLiveEmpty()) {
            return;
        }
        Attachment liveAttachment = AttachmentFactory.liveParamsAttachment(this.liveParams, this.liveTitle);
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(liveAttachment);
        AttachmentFactory.forward(this, data);
    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    /**
     * Hands a page message to the document page's onMsgRecive. JSONObject.quote turns the text
     * into a quoted string with its quotes and backslashes escaped. WebView calls must run on the
     * UI thread.
     */
    @Override
    public void onPostMsg(String jsonStr) {
        runOnUiThread(() -> {
            if (this.docWebView != null) {
                this.docWebView.loadUrl("javascript:onMsgRecive(" + JSONObject.quote(jsonStr) + ")");
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON keeps the screen on while watching; it is cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_play);
        initViews();
    }

    /**
     * The order of teardown matters. A pending application (state 1) is withdrawn while the chat
     * view still exists, because destroyChatWebView sets it to null. updateMicState(3) stops both
     * timers, the call is hung up before the SDK shuts down, and the player listener is removed
     * before release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.micButton.getTag() != null
                && ((int) this.micButton.getTag()) == 1) {
            if (this.chatWebView != null) {
                this.chatWebView.loadUrl("javascript:RKLBAttendee.applyConnect('0')");
            }
        }
        destroyChatWebView();
        destroyDocWebView();
        this.uiHandler.removeCallbacksAndMessages(null);
        this.countdownTimer.cancel();
        updateMicState(3);
        if (RKCloud.isSDKInitSuccess()) {
            RKCloudMeeting.rkCloudMeetingManager.hangup();
        }
        RKCloud.unInit();
        setReverseLandscapeLock();
        cancelPollCallbacks();
        LivePlayerManager.getInstance().removeListener(this.playerListener);
        LivePlayerManager.getInstance().setReloading(true);
        if (LivePlayerManager.getInstance().isReloading()) {
            LivePlayerManager.getInstance().release();
        }
        unregisterHeadsetReceiver();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    /**
     * Needs valid JSON with a non-empty "option" and a non-empty "data" field. Anything else is
     * dropped quietly.
     */
    @Override
    public void onPostNativeMsg(String jsonStr) {
        JSONObject msgObj = null;
        try {
            msgObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (msgObj == null) {
            return;
        }
        String option = msgObj.optString("option");
        if (StringUtils3.isEmpty(option)) {
            return;
        }
        String data = msgObj.optString("data");
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        handleOpenUrlEvent(option, data);
    }

    /**
     * Uses the room id and the uid from the page, with the uid as both the account and the token
     * passed to initMeeting.
     */
    @Override
    public void onAgreeMeeting(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String roomId = jsonObject.optString("roomid");
            String uid = jsonObject.optString("uid");
            initMeeting(roomId, uid, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuClick() {
        orientationState.toggleScreen();
    }

    /**
     * Runs on the UI thread and tells the chat page '1' or '0' as it shows or hides the floating
     * area. runOnUiThread runs at once when already on the UI thread, so later calls in the same
     * method take effect after this one.
     */
    @Override
    public void onShowView(boolean show) {
        runOnUiThread(() -> {
            if (show) {
                if (this.chatWebView != null) {
                    this.chatWebView.loadUrl("javascript:viewShowStatusChange('1')");
                }
                this.dragContainer.setVisibility(View.VISIBLE);
            } else {
                if (this.chatWebView != null) {
                    this.chatWebView.loadUrl("javascript:viewShowStatusChange('0')");
                }
                this.dragContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * In the normal window, back stops playback and closes the screen. In the large window it
     * leaves full screen first, then on the next press goes back to portrait.
     */
    @Override
    public void handleBack() {
        if (this.windowStyle == RkWindowStyle.NORMAL) {
            stopPlayback();
            finish();
        } else if (orientationState.isFullScreen()) {
            orientationState.exitFullScreen();
        } else {
            orientationState.backToPortrait();
        }
    }

    /**
     * Result 1 shows the button as idle, ready to apply. Any other value ends the call, hides the
     * button and unmutes the player.
     */
    @Override
    public void onApplyConnectResult(int result) {
        if (result == 1) {
            updateMicState(0);
        } else {
            if (RKCloud.isSDKInitSuccess()) {
                RKCloudMeeting.rkCloudMeetingManager.hangup();
            }
            updateMicState(3);
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().setPlayerMute(0);
            }
        }
    }

    /**
     * Type 2 resumes, type 1 reloads the stream and type 3 exits; any other type only swaps the
     * bars. Setting networkOk first makes onPrepared start playback instead of pausing.
     */
    @Override
    public void onOperateClick(int type) {
        if (2 == type) {
            this.networkOk = true;
            resumePlayback();
        } else if (1 == type) {
            this.networkOk = true;
            reloadStream();
        } else if (3 == type) {
            exitLive();
        }
        this.toastLayout.setVisibility(View.GONE);
        this.operationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes sure the document is in the fixed area and the video is floating, then applies the
     * visibility. The direct setVisibility after onShowView(true) decides the final state.
     */
    @Override
    public void onVideoVisibilityChanged(boolean visible) {
        if (this.docContainer.getChildAt(0) instanceof WebView) {
            onShowView(true);
            this.dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            this.docContainer.removeViewAt(0);
            this.dragContainer.getContentView().removeViewAt(0);
            this.docContainer.addView(this.docWebView);
            this.dragContainer.getContentView().addView(this.videoTexture);
            onShowView(true);
            this.dragContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns the numeric puid into text so it can be compared with the account's puid string. Null
     * params give null.
     */
    private String getPuidText(LiveParams params) {
        if (params == null) {
            return null;
        }
        return params.getPuid() + "";
    }

    private void handleOpenUrlEvent(String event, String data) {
        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (dataObj == null) {
            return;
        }
        // Only the CLIENT_OPEN_URL event is handled. It opens webUrl with the given title and
        // toolbar type, which defaults to 2.
        if ("CLIENT_OPEN_URL".equals(event)) {
            String webUrl = dataObj.optString("webUrl");
            int toolbarType = dataObj.optInt("toolbarType", 2);
            String title = dataObj.optString("title");
            runOnUiThread(() -> {
                WebHookManager.getInstance()
                        .getHookHandler()
                        .open(this, new WebLink().setUrl(webUrl).setToolbarType(toolbarType)
                                .setTitle(title));
            });
        }
    }

    /**
     * Stores the status before any check, so pollLiveStatus sees it even when the rest is skipped.
     * The method then ignores destroyed activities and replies for a stream other than the current
     * one.
     */
    private void handleLiveStatus(String streamName, int status) {
        this.liveStatus = status;
        if (ImageLoader2.isActivityDestroyed(this)) {
            return;
        }
        if (isLiveEmpty() || !StringUtils3.isEqual(streamName, this.liveParams.getStreamName())) {
            return;
        }
        // Acts on the UI only for a known status on someone else's live. For the viewer's own
        // live, or STATUS_NONE, it only reschedules.
        if (status != STATUS_NONE && !isOwnLive(this.liveParams)) {
            switch (status) {
                case 0:
                    this.loadingBar.setVisibility(View.VISIBLE);
                    stopPlayback();
                    break;
                // Status 1 starts a player that is not prepared. The loading bar is shown and
                // hidden within the same call.
                case 1:
                    if (!LivePlayerManager.getInstance().isPrepared()) {
                        this.loadingBar.setVisibility(View.VISIBLE);
                        startPlayer();
                        this.loadingBar.setVisibility(View.GONE);
                        break;
                    }
                    break;
                // Statuses 3 and 4 stop playback and report completion once. Status 4 also marks
                // the floating area finished.
                case 3:
                    this.loadingBar.setVisibility(View.GONE);
                    this.toastLayout.setTip(R.string.ys_lining).setButtonText(R.string.cc_reload);
                    this.toastLayout.setVisibility(View.VISIBLE);
                    stopPlayback();
                    reportJobFinished();
                    break;
                case 4:
                    this.loadingBar.setVisibility(View.GONE);
                    this.toastLayout.setTip(R.string.ys_live_finish).setButtonText(R.string.comment_closed);
                    this.toastLayout.setVisibility(View.VISIBLE);
                    this.dragContainer.setLiveFinished(true);
                    stopPlayback();
                    reportJobFinished();
                    break;
            }
        }
        // Status 4 ends the 10-second loop. Every other status, including unknown values,
        // schedules the next fetch after clearing any pending one.
        if (status == 4) {
            return;
        }
        this.statusHandler.removeCallbacksAndMessages(null);
        this.statusHandler.postDelayed(this.statusRunnable, 10000L);
    }

    /**
     * Points the SDK at its host before init. On success the meeting module is started, the player
     * is muted through the UI handler, and the room is dialed. Failure only shows a toast.
     */
    private void initMeeting(final String roomId, String thirdAccount, String thirdToken) {
        RKCloud.setRootHost("meeting.example", 443);
        RKCloud.init(getApplicationContext(), thirdAccount, thirdToken, new InitCallBack() {
            @Override
            public void onFail(int i) {
                ValsaZoPlayActivity.this.getWeakHandler().post(() -> {
                    ToastUtils2.showText(ValsaZoPlayActivity.this.getApplicationContext(),
                            ValsaZoPlayActivity.this.getApplicationContext().getResources().getString(R.string.ys_init_error));
                });
            }

            @Override
            public void onSuccess() {
                RKCloudMeeting.init();
                ValsaZoPlayActivity.this.getWeakHandler().post(() -> {
                    if (LivePlayerManager.getInstance().hasPlayer()) {
                        LivePlayerManager.getInstance().getPlayer().setPlayerMute(1);
                    }
                });
                joinMeeting(roomId);
            }
        });
    }

    @Override
    public void onNetworkChanged(boolean isConnect, boolean isWifi) {
        super.onNetworkChanged(isConnect, isWifi);
        if (!isConnect) {
            this.operationLayout.setVisibility(View.GONE);
            this.toastLayout.setTip(R.string.cc_no_network).setButtonText(R.string.cc_reload);
            this.toastLayout.setVisibility(View.VISIBLE);
            this.networkOk = false;
            pausePlayback();
        } else if (!isWifi) {
            this.operationLayout.setVisibility(View.GONE);
            this.toastLayout.setTip(R.string.cc_is_wifi).setButtonText(R.string.cc_go_on);
            this.toastLayout.setVisibility(View.VISIBLE);
            this.networkOk = false;
            pausePlayback();
        } else {
            this.operationLayout.setVisibility(View.VISIBLE);
            this.toastLayout.setVisibility(View.GONE);
            this.networkOk = true;
            resumePlayback();
            // On Wi-Fi, playback resumes and the stream is also reloaded to recover from the
            // dropped connection.
            reloadStream();
        }
    }

    /**
     * True only when the params' puid, as text, equals the current account's puid.
     */
    private boolean isOwnLive(LiveParams liveParams) {
        return liveParams != null
                && StringUtils3.isEqual(getPuidText(liveParams),
                        AccountManager.getInstance().getAccount().getPuid());
    }

    @Override
    public void onPlayPause(boolean play) {
        if (play) {
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().start();
            }
        } else if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().getPlayer().pause();
        }
    }

    @Override
    public void onCustomMsg(String msg) {
    }

    @Override
    public void onFloatVisibleChanged(boolean isVisible) {
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
    }

    @Override
    public void onPushStatusCb(boolean status) {
    }

    /**
     * Returning false lets the web views load every URL themselves.
     */
    @Override
    public boolean shouldInterceptUrl(String x0) {
        return false;
    }

    // Ticks the connected-microphone timer once per second.
    public class ElapsedTimer implements Runnable {
        public ElapsedTimer() {
        }

        @Override
        public void run() {
            // Adds a second before formatting. For example, 65 seconds is passed as 65000 ms. Each
            // run posts the next one, so ticking goes on until stopElapsedTimer.
            ValsaZoPlayActivity.this.elapsedSeconds++;
            ValsaZoPlayActivity.this.micButton
                    .setText(TimeUtils.formatDuration(ValsaZoPlayActivity.this.elapsedSeconds * 1000L));
            ValsaZoPlayActivity.this.startElapsedTimer();
        }
    }

    /**
     * Reroutes call audio when a wired headset is plugged in or out.
     */
    public class HeadsetReceiver2 extends BroadcastReceiver {
        public HeadsetReceiver2() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // Acts only while the button is in state 2. A "state" extra of 0 (unplugged) turns
                // the loudspeaker on, and 1 (plugged) turns it off. A missing extra changes
                // nothing.
                if (ValsaZoPlayActivity.this.micButton.getTag() != null
                        && ((int) ValsaZoPlayActivity.this.micButton.getTag()) == 2) {
                    if (intent.hasExtra("state")) {
                        int state = intent.getIntExtra("state", 0);
                        if (state == 0) {
                            ValsaZoPlayActivity.this.setSpeakerphone(true);
                        } else if (state == 1) {
                            ValsaZoPlayActivity.this.setSpeakerphone(false);
                        }
                    }
                }
            } else {
                "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action);
            }
        }
    }

    public class PlayerListener implements LivePlayerListener {
        public PlayerListener() {
        }

        /**
         * Hides the loading bar only for a prepared player, so it stays up until the player is
         * ready.
         */
        @Override
        public void onBufferingEnd() {
            if (LivePlayerManager.getInstance().isPrepared()) {
                ValsaZoPlayActivity.this.loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReloadSuccess() {
            ValsaZoPlayActivity.this.loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingStart() {
            ValsaZoPlayActivity.this.loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReloadStart() {
            if (LivePlayerManager.getInstance().isPrepared()) {
                ValsaZoPlayActivity.this.loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCompletion() {
        }

        /**
         * Codes -10002 and -10004 show the connection-error text with the code appended, such as
         * the message followed by "-10002", plus a reload button. Every other code restarts the
         * player through reloadPlayer.
         */
        @Override
        public void onError(int what, int extra) {
            if (what != -10002 && what != -10004) {
                ValsaZoPlayActivity.this.reloadPlayer();
            } else {
                String msg = ValsaZoPlayActivity.this.getResources()
                        .getString(R.string.cc_connect_error);
                ValsaZoPlayActivity.this.toastLayout.setTipText(msg + "" + what).setButtonText(R.string.cc_reload);
                ValsaZoPlayActivity.this.toastLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Stores the video width through setBufferPercent and the height through setPosition, and
         * onVideoSizeChanged compares against these. Playback then starts when networkOk is true.
         * Otherwise a prepared player is paused, so a stream that finishes preparing while offline
         * does not play.
         */
        @Override
        public void onPrepared() {
            ValsaZoPlayActivity.this.loadingBar.setVisibility(View.GONE);
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().setBufferPercent(LivePlayerManager.getInstance().getPlayer().getVideoWidth());
                LivePlayerManager.getInstance().setPosition(LivePlayerManager.getInstance().getPlayer().getVideoHeight());
                String tag = "Video Width : " + LivePlayerManager.getInstance().getBufferPercent() + " Height : " + LivePlayerManager.getInstance().getPosition();
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                if (ValsaZoPlayActivity.this.networkOk) {
                    LivePlayerManager.getInstance().getPlayer().start();
                } else if (LivePlayerManager.getInstance().isPrepared()) {
                    LivePlayerManager.getInstance().getPlayer().pause();
                }
            }
        }

        /**
         * Acts only on positive sizes that differ from the stored width and height. It updates
         * them and sets scaling mode 2 again for the new size.
         */
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            if (width > 0 && height > 0 && (width != LivePlayerManager.getInstance().getBufferPercent() || height != LivePlayerManager.getInstance().getPosition())) {
                LivePlayerManager.getInstance().setBufferPercent(iMediaPlayer.getVideoWidth());
                LivePlayerManager.getInstance().setPosition(iMediaPlayer.getVideoHeight());
                if (LivePlayerManager.getInstance().hasPlayer()) {
                    LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(2);
                }
            }
        }
    }
}
