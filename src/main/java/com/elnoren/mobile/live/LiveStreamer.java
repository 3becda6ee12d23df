/*
 * Runs a streamer's live push screen as a custom RelativeLayout. It inflates the preview, bars,
 * chat, danmaku and status views, then moves from a setup phase (title, countdown and, when
 * needed, creating the live) into a live session shown in a NORMAL or LARGE window style. The
 * LivePushManager singleton holds the streamer and the flags (auto-reconnect, camera opened,
 * previewing, paused, muted, ready) that the push, pause and layout logic read and write. LiveApi
 * replies drive the live-status and watching-count polls, and each poll re-posts itself on its own
 * Handler. EventBus events arrive through the @Subscribe methods, and layout and lifecycle changes
 * go out through the LiveStateController given to setOnPushListener.
 */
package com.elnoren.mobile.live;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.torvilin.TorviLinParam;
import com.elnoren.mobile.torvilin.ViewReward;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySmoothFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautySpecialEffectsFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.kyleduo.switchbutton.SwitchButton;

import app.network.ApiClients;
import app.network.Resource2;
import app.util2.OverlayPermission;
import app.widget.ToastUtils2;
import course.api.LiveApi;
import app.forward.AttachmentFactory;
import app.live.player.BeautyDialog;
import app.live.player.BigEmoji;
import app.live.player.DanmakuController;
import app.live.player.LiveLauncher;
import app.core.mobile.live.LivePushManager;
import app.live.player.LivePusher;
import app.live.player.LiveStateController;
import app.live.player.PuidFlagStore;
import app.live.player.StreamEventListener;
import app.live.player.TimeUtils;
import e.g.u.b1.livemodel.AttachmentList2;
import e.g.u.b1.livemodel.CheckBean;
import e.g.u.b1.livemodel.DanmakuPostEvent;
import e.g.u.b1.livemodel.LoginEvent;
import e.g.u.b1.livemodel.NameBean;
import e.g.u.b1.livemodel.RefreshEvent;
import e.g.u.b1.livemodel.ShareInfo;
import e.g.u.b1.livemodel.StreamStartedEvent;
import e.g.u.b1.livemodel.TextBean;
import e.g.u.b1.livemodel.ToggleBean;
import e.g.u.b1.livemodel.VisibleBean;
import app.user.detail.UserInfoLauncher;
import app.net.http2.DisplayUtils;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import json.JsonParser;

import java.util.ArrayList;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own click listener: bindListeners points the bar and setup buttons here, and
 * onClick dispatches on the view id.
 */
public class LiveStreamer extends RelativeLayout implements View.OnClickListener {


    /**
     * Preference file and key prefix for the camera facing. switchCamera2 writes it per account
     * puid, and getCameraStatus reads it back.
     */
    public static final String SP_NAME_LIVE = "sp_name_live";
    public static final String SP_KEY_CAMERA_STATUS_PREFIX = "sp_key_camera_status_";

    /**
     * The two states passed to updateCastPush. They choose between casting the pull URL and
     * sending the stop control to the screen-cast manager.
     */
    public static final int PUSH_STOPPED = 0;
    public static final int PUSH_STARTED = 1;
    public static final int LIVE_STATUS_NOT_STARTED = 3856;

    /**
     * Indexed by the position that BeautyDialog reports. Position 0 takes the smoothing filter, so
     * showBeautyPanel never reads the -1 entry, and positions 1 to 13 give effect types 1 to 13. A
     * position above 13 would throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] BEAUTY_EFFECT_TYPES = {-1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};

    public String streamName;
    public String puid;
    public String userName;
    public boolean rewardEnabled;
    public boolean forwardAllowed;
    public String mainId;
    public String classId;
    public String courseId;
    public boolean isPlayback = false;
    /**
     * Height of the preview box in the NORMAL style. computeVideoSize overwrites it with 9/16 of
     * the shorter screen side before each session picks a window style.
     */
    public int videoHeight = 640;
    /**
     * 0 or 1, flipped by switchCamera2. startCameraPreview2 reloads it from preferences, so the
     * stored value wins over this default.
     */
    public int cameraFacing = 0;
    /**
     * When true, pause() also pauses the streamer and stops the camera preview. checkPushReady and
     * handleBack set it to false when overlay drawing is allowed, so the push keeps running while
     * the screen is paused.
     */
    public boolean isMetered = true;
    /**
     * Set by handleLiveStatus when the server reports the live but no camera is open. It lets
     * onStreamInitialized restart the push once the streamer is ready, and startLiveSession clears
     * it.
     */
    public boolean reconnecting;
    /**
     * Elapsed-realtime marks taken in resume() and pause(). Their difference is added to the
     * manager's paused total.
     */
    public long startTime;
    public long pauseTime;
    public long lastClickTime;
    public SharedPreferences prefs;
    /**
     * Null until enterLive or startLiveSession sets it. The network methods return early on null,
     * and the countdown uses null to decide that the live must first be created.
     */
    public volatile LiveParams liveParams;
    public LiveStateController pushListener;
    /**
     * True after inflation and after a report is sent, false while the report popup is open but
     * unsent. switchToLarge shows reportView only while it is false.
     */
    public boolean viewsInflated = false;
    public final StreamEventListener pushStateListener = new PushStateListener();
    /**
     * Each Handler is bound to the looper of the thread that builds the view. mainHandler carries
     * UI delays and bar timers, countdownHandler carries the live-status poll, and pollHandler
     * carries the watching-count poll, so each can be cleared alone.
     */
    public final Handler mainHandler = new Handler();
    public final Handler countdownHandler = new Handler();
    public final Handler pollHandler = new Handler();
    public boolean chatForbidden = false;
    /**
     * Set when the streamer sends a chat line in the LARGE style. It makes the next ShareInfo
     * event be drawn as a danmaku even when the view is hidden, and it is cleared after that one
     * event.
     */
    public boolean pendingDanmaku = false;
    /**
     * Shared between onDanmakuClick and onViewClick to tell a tap on a danmaku from a tap on empty
     * space; see onViewClick.
     */
    public int danmakuCount = 0;
    /**
     * Set from the watching-count reply. updateLayout uses it to decide whether the online count
     * may be shown in the LARGE style.
     */
    public boolean onlineVisible = false;
    public final PollStatusTask pollTask = new PollStatusTask();
    /**
     * Holds the visibility that the next toggleTopBar call will apply, not the current one;
     * toggleTopBar flips it after applying.
     */
    public boolean topBarShown = true;
    public ToggleBarTask toggleBarTask = new ToggleBarTask();
    public final HideBarTask hideBarTask = new HideBarTask();
    /**
     * Last value passed to updateLayout. toggleDanmakuPanel inverts it so each tap flips the bars.
     */
    public boolean bottomBarShown = true;
    /**
     * Null until the first style switch. The equals checks put the constant first, so a null style
     * matches neither branch.
     */
    public WindowStyle windowStyle;

    public static int[] getBeautyLevels() {
        return BEAUTY_EFFECT_TYPES;
    }

    /**
     * Returns the live time elapsed, excluding pauses, as formatted by TimeUtils. Example: stream
     * start at 10000 ms, now 70000 ms and 5000 ms paused give 55000 ms. Before onPushSucceeded
     * marks previewing, the result is "0".
     */
    public String getDanmakuTimeBySecond() {
        if (LivePushManager.getInstance().isPreviewing()) {
            return TimeUtils.formatSeconds(SystemClock.elapsedRealtime() -
                    LivePushManager.getInstance().getStreamStartTime() - LivePushManager.getInstance().getDroppedFrames());
        }
        // No stream start time has been recorded yet.
        return "0";
    }

    /**
     * Defaults to 1 when this account has never switched cameras.
     */
    private int getCameraStatus() {
        return getSharedPreferences().getInt(getSpKeyCameraStatus(), 1);
    }

    /**
     * Loads the live detail and updates the reward and forward flags from it. It shows the
     * deleted-live dialog when deleteInfo is not 0.
     */
    private void getLiveDetail() {
        if (null == liveParams) {
            return;
        }
        ApiClients.createRequest("https://liveinfo.example")
                .create(LiveApi.class)
                .getLiveDetail(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) (getContext()), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccess()) {
                            try {
                                // The data field holds a JSON string, so it is parsed a second
                                // time before description is read. A missing description gives
                                // optString's empty string.
                                JSONObject jSONObj = new JSONObject(resource.data);
                                String description = new JSONObject(jSONObj.getString("data")).optString("description");
                                LiveParams content = JsonParser.getInstance().fromJson(description, LiveParams.class);
                                // A detail without a description parses to null.
                                if (content == null) {
                                    return;
                                }
                                // The parsed detail only sets the two flags. The liveParams field
                                // keeps its previous value.
                                rewardEnabled = content.getReward() == 1;
                                forwardAllowed = content.getForward() == 1;
                                // Re-runs the layout so the reward view and forward button follow
                                // the new flags. When both are off, the bars keep their current
                                // state.
                                if (rewardEnabled || forwardAllowed) {
                                    updateBars(true);
                                }
                                if (0 != content.getDeleteInfo()) {
                                    showDeletedDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Opens the private preference file on first use and reuses it afterwards.
     */
    private SharedPreferences getSharedPreferences() {
        if (prefs == null) {
            prefs = getContext().getSharedPreferences(SP_NAME_LIVE, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Example: puid "123" gives "sp_key_camera_status_123", so each account on the device keeps
     * its own camera choice.
     */
    private String getSpKeyCameraStatus() {
        return SP_KEY_CAMERA_STATUS_PREFIX + puid;
    }


    /**
     * A RefreshEvent only re-checks whether the push is running and, if so, reports it to the
     * listener through checkPushReady.
     */
    @Subscribe
    public void closeLive(RefreshEvent event) {
        checkPushReady();
    }

    /**
     * The ShareInfo fields are reused for a chat line: the title is the text, the url is the
     * sender uid and the cover is the message id. Each danmaku is tagged under key 1 with these
     * values so the click and report code can read them back.
     */
    @Subscribe
    public void onAddDanmakuEvent(ShareInfo shareInfo) {
        CharSequence content = shareInfo.getTitle();
        String uid = shareInfo.getUrl();
        String messageId = shareInfo.getCover();
        // The streamer's own message is added whatever the view's visibility, exactly once per
        // send, and the method returns before the general check.
        if (pendingDanmaku) {
            BaseDanmaku danmaku = danmakuController.createDanmaku(content);
            DanmakuTagModel tagModel = new DanmakuTagModel();
            tagModel.setMessage(content);
            tagModel.setMessageId(messageId);
            tagModel.setSendUid(uid);
            danmaku.setTag(1, tagModel);
            danmakuController.addDanmaku(danmaku);
            pendingDanmaku = false;
            return;
        }
        // Other messages are drawn only while this view is shown and in the LARGE style.
        if (isShown() && WindowStyle.LARGE.equals(windowStyle)) {
            content = shareInfo.getTitle();
            BaseDanmaku danmaku = danmakuController.createDanmaku(content);
            DanmakuTagModel tagModel = new DanmakuTagModel();
            tagModel.setMessage(content);
            tagModel.setMessageId(messageId);
            tagModel.setSendUid(uid);
            danmaku.setTag(1, tagModel);
            danmakuController.addDanmaku(danmaku);
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks within 300 ms of the last accepted click are dropped. Example: clicks at 1000 and
        // 1250 ms leave only the first, because the gap of 250 is at most 300.
        if (System.currentTimeMillis() - lastClickTime <= 300) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int id = v.getId();
        if (id == R.id.ibtn_left) {
            handleBack();
        } else if (id == R.id.ibtn_switch_camera) {
            switchCamera2();
        } else if (id == R.id.ibtn_forward) {
            shareLive();
        } else if (id == R.id.ibtn_right) {
            openLiveController();
        } else if (id == R.id.btn_status_operate) {
            openLiveController();
        } else if (id == R.id.ibtn_zoom) {
            toggleZoom();
        } else if (id != R.id.beauty && id != R.id.beauty_normal && id != R.id.beauty_preview) {
            if (id == R.id.iv_anchor || id == R.id.tv_anchor) {
                openLiveProfile();
            } else if (id == R.id.start_live) {
                startCountdown();
            }
        } else {
            showBeautyPanel();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters from EventBus before the view leaves the window. Registration happens only
        // once, in the constructor's initLive.
        unregisterBus();
        super.onDetachedFromWindow();
    }

    /**
     * Rotates the streamer's output to 270 degrees for landscape and 90 for portrait. In the setup
     * phase it tightens the margins for the shorter screen, and in the NORMAL style it moves to
     * LARGE after 200 ms.
     */
    public void setLandScape(boolean isLand) {
        if (LivePushManager.getInstance().hasStreamer()) {
            LivePushManager.getInstance().getStreamer().setRotateDegrees(isLand ? 270 : 90);
        }
        // The auto-reconnect flag is set by startLive and cleared by startLiveSession, so here it
        // marks the setup screen.
        if (LivePushManager.getInstance().isAutoReconnect()) {
            ViewGroup.MarginLayoutParams params5 = (ViewGroup.MarginLayoutParams) titleEdit.getLayoutParams();
            params5.topMargin = DisplayUtils.dp2px(getContext(), 60f);
            titleEdit.setLayoutParams(params5);
            ViewGroup.MarginLayoutParams params6 = (ViewGroup.MarginLayoutParams) startButton.getLayoutParams();
            params6.bottomMargin = DisplayUtils.dp2px(getContext(), 70f);
            startButton.setLayoutParams(params6);
            ViewGroup.MarginLayoutParams params7 = (ViewGroup.MarginLayoutParams) beautyPreviewButton.getLayoutParams();
            params7.bottomMargin = DisplayUtils.dp2px(getContext(), 70f);
            beautyPreviewButton.setLayoutParams(params7);
        } else if (windowStyle == WindowStyle.NORMAL) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchToLarge();
                }
            }, 200);

        }
    }

    /**
     * The listener receives the window, reset, title and control changes. Each call site checks it
     * for null, so a null listener only drops those notifications.
     */
    public void setOnPushListener(LiveStateController listener) {
        pushListener = listener;
    }

    @Subscribe
    public void updateChatForbidden(CheckBean checkBean) {
        // The forbidden state comes from the event and is reflected in the chat header;
        // onFullScreenClicked posts its own toggle the other way.
        chatForbidden = checkBean.getChecked();
        updateChatHeader();
    }

    @Subscribe
    public void updatePraiseCount(NameBean nameBean) {
        // The event's name field carries the praise count text that is shown after the label.
        praiseCount.setText("点赞: " + nameBean.getName());
    }

    @Subscribe
    public void updateVerifiableStatus(VisibleBean visibleBean) {
        chatView.setHeaderStatus(visibleBean.getVisible() ? LiveChatView.HeaderStatus.CHAT_VERIFIABLE : LiveChatView.HeaderStatus.CHAT_NOT_VERIFIABLE);
    }

    public void showControls() {
        openLiveController();
    }

    /**
     * Always consumes the back press; handleBack decides what it means in the current phase.
     */
    public boolean onBackPressedHandled() {
        this.handleBack();
        return true;
    }

    public RelativeLayout topBar;
    public RelativeLayout bottomBar;
    public TextView onlineCount;
    public TextView praiseCount;
    public EditText titleEdit;
    public Button startButton;
    public Button beautyPreviewButton;
    public TextView countDownView;
    public DanmakuController danmakuController;
    public LiveChatView chatView;
    public LiveReportView reportView;
    public View focusPanel;
    public LinearLayout onlineLayout;
    public TextView leftButton;
    public ViewReward rewardView;
    public SwitchButton danmuSwitch;
    public TextView switchCameraButton;
    public TextView forwardButton;
    public TextView rightButton;
    public TextView zoomButton;
    public Button beautyButton;
    public Button beautyNormalButton;
    public LinearLayout praiseLayout;

    /**
     * Clears all three handlers so no poll, retry or bar timer runs after release. The streamer is
     * reset only when the live has been muted by a reset path; otherwise it stays alive for reuse.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        LivePushManager.getInstance().removeListener(pushStateListener);
        if (LivePushManager.getInstance().isMuted()) {
            LivePushManager.getInstance().reset();
        }
        danmakuController.releaseDanmaku();
    }

    /**
     * Records the pause moment for resume(). The streamer and camera stop only while isMetered is
     * true. The live-status poll on countdownHandler is cleared, but the watching-count poll on
     * pollHandler keeps running.
     */
    public void pause() {
        pauseTime = SystemClock.elapsedRealtime();
        if (isMetered) {
            LivePushManager.getInstance().setPaused(true);
            if (LivePushManager.getInstance().hasStreamer()) {
                LivePushManager.getInstance().getStreamer().onPause();
                LivePushManager.getInstance().getStreamer().stopCameraPreview();
            }
        }
        countdownHandler.removeCallbacksAndMessages(null);
        danmakuController.pauseDanmaku();
    }

    /**
     * Adds the paused span to the manager's total, which getDanmakuTimeBySecond subtracts, then
     * restarts the camera preview and streamer. It also restarts the live-status poll once the
     * session has left the setup phase.
     */
    public void resume() {
        startTime = SystemClock.elapsedRealtime();
        if (pauseTime != 0) {
            // Example: paused at 20000 ms, resumed at 26000 ms with 4000 ms already stored gives
            // 10000 ms.
            long timeDif = LivePushManager.getInstance().getDroppedFrames() + (startTime - pauseTime);
            LivePushManager.getInstance().setDroppedFrames(timeDif);
        }
        startCameraPreview2();
        if (LivePushManager.getInstance().hasStreamer()) {
            LivePushManager.getInstance().getStreamer().onResume();
        }
        LivePushManager.getInstance().setPaused(false);
        if (!LivePushManager.getInstance().isAutoReconnect()) {
            fetchOnlineCount();
        }
        danmakuController.resumeDanmaku();
    }

    /**
     * Clears the rotation and, on the setup screen, sets the 120 dp margins that setLandScape
     * replaces with 60 and 70 dp.
     */
    public void adjustMargins() {
        if (LivePushManager.getInstance().hasStreamer()) {
            LivePushManager.getInstance().getStreamer().setRotateDegrees(0);
        }
        if (LivePushManager.getInstance().isAutoReconnect()) {
            ViewGroup.MarginLayoutParams params5 = (ViewGroup.MarginLayoutParams) titleEdit.getLayoutParams();
            params5.setMargins(0, DisplayUtils.dp2px(getContext(), 120f), 0, 0);
            titleEdit.setLayoutParams(params5);
            ViewGroup.MarginLayoutParams params6 = (ViewGroup.MarginLayoutParams) startButton.getLayoutParams();
            params6.bottomMargin = DisplayUtils.dp2px(getContext(), 120f);
            startButton.setLayoutParams(params6);
            ViewGroup.MarginLayoutParams params7 = (ViewGroup.MarginLayoutParams) beautyPreviewButton.getLayoutParams();
            params7.bottomMargin = DisplayUtils.dp2px(getContext(), 120f);
            beautyPreviewButton.setLayoutParams(params7);
        }
    }

    /**
     * Must run after inflateViews, since every view used here is looked up there.
     */
    private void bindListeners() {
        leftButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        beautyNormalButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        beautyPreviewButton.setOnClickListener(this);
        // The switch state is stored as the manager's ready flag. switchToLarge and updateLayout
        // read it to show or hide the danmaku.
        danmuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LivePushManager.getInstance().setReady(isChecked);
                if (isChecked) {
                    danmakuController.showDanmaku();
                } else {
                    danmakuController.hideDanmaku();
                }
            }
        });

        // Any touch on the focus panel toggles the bars. Returning false leaves the event
        // unconsumed, so the touch is not swallowed here.
        focusPanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleDanmakuPanel();
                return false;
            }
        });


        // Danmaku taps open a report popup only in the LARGE style. Every path returns false, so
        // the danmaku view treats no click as consumed.
        danmakuController.setClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onDanmakuClick(IDanmakus result) {
                if (windowStyle == WindowStyle.LARGE) {
                    danmakuCount++;
                    final BaseDanmaku danmaku = result.last();
                    if (danmaku != null) {
                        Object danmakuTag = danmaku.getTag(1);
                        if (danmakuTag instanceof DanmakuTagModel) {
                            DanmakuTagModel danmakuTagModel = (DanmakuTagModel) danmakuTag;
                            // The streamer's own danmaku cannot be reported; the tag's uid is
                            // compared as a string with the account uid.
                            if (AccountManager.getInstance().getAccount().getUid().equals(String.valueOf(danmakuTagModel.getSendUid()))) {
                                return false;
                            }
                            reportView.setReportText(danmaku.text.toString());
                            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            params.addRule(CENTER_HORIZONTAL);
                            // Places the popup 50 dp below the tapped danmaku's top, centred
                            // horizontally.
                            params.setMargins(0, (int) danmaku.getTop() + DisplayUtils.dp2px(getContext(), 50.0f), 0, 0);
                            reportView.setLayoutParams(params);
                            reportView.setVisibility(View.VISIBLE);
                            // Grows the popup from zero to full size around its centre over 500
                            // ms.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(500);
                            reportView.setAnimation(scaleAnimation);
                            reportView.startAnimation(scaleAnimation);
                            // Marks the popup as open and unsent, so a later switchToLarge keeps
                            // it visible until the report is made.
                            viewsInflated = false;
                            reportView.setOnReportListener(new LiveReportView.OnReportListener() {
                                @Override
                                public void onReport() {
                                    viewsInflated = true;
                                    showGroupReport(danmaku);
                                    reportView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
                return false;
            }

            // A tap on the danmaku view also reaches here. After a danmaku tap has raised the
            // count to 1, this call makes it 2 and only resets it, so the new popup stays. A tap
            // on empty space makes it 1, hides the popup and resets.
            @Override
            public boolean onViewClick(IDanmakuView danmaku) {
                danmakuCount++;
                if (danmakuCount == 1) {
                    reportView.setVisibility(View.GONE);
                    danmakuCount = 0;
                } else {
                    danmakuCount = 0;
                }
                return false;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus result) {
                return false;
            }
        });

        // The header callbacks are reused as chat actions: a title change sends the typed text,
        // the subtitle opens editing, more and close switch between the emoji panel and the
        // keyboard, and full screen toggles the chat ban.
        chatView.setOnLiveChatHeaderListener(new LiveChatBaseHeader.EmptyLiveChatHeaderListener() {
            @Override
            public void onTitleChanged(CharSequence text) {
                super.onTitleChanged(text);
                if (WindowStyle.LARGE.equals(windowStyle)) {
                    // Flags the next ShareInfo event as this send, so onAddDanmakuEvent draws it
                    // even if the view is hidden.
                    pendingDanmaku = true;
                    String blank = text == null ? "" : text.toString();
                    // Input holding a big-emoji code keeps the input open; plain text clears the
                    // field and collapses the header. Either way the text is posted.
                    if (!BigEmoji.containsCode(blank)) {
                        chatView.getEditText().setText("");
                        chatView.setHeaderStatus(LiveChatView.HeaderStatus.STREAM_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
                        chatView.hideInput();
                    }
                    EventBus.getDefault().post(new TextBean(text));
                }
            }

            @Override
            public void onSubTitleChanged(CharSequence text) {
                super.onSubTitleChanged(text);
                chatView.setHeaderStatus(LiveChatView.HeaderStatus.STREAM_LARGE_SCREEN_EDIT_HEADER_STATUS);
            }

            @Override
            public void onMoreClicked() {
                super.onMoreClicked();
                chatView.setHeaderStatus(LiveChatView.HeaderStatus.STREAM_LARGE_SCREEN_KEYBOARD_HEADER_STATUS);
                chatView.showEmojiPanel();
                hideExtraButtons();
            }

            @Override
            public void onCloseClicked() {
                super.onCloseClicked();
                chatView.setHeaderStatus(LiveChatView.HeaderStatus.STREAM_LARGE_SCREEN_EMOJI_HEADER_STATUS);
                chatView.showKeyboard();
                hideExtraButtons();
            }

            @Override
            public void onFullScreenClicked() {
                super.onFullScreenClicked();
                // Flips the local state and posts it. The CheckBean subscriber, not this method,
                // refreshes the header.
                chatForbidden = !chatForbidden;
                EventBus.getDefault().post(new ToggleBean(chatForbidden));
            }
        });


    }

    /**
     * Lays out the setup screen: preview, top bar, camera and right buttons, and the title and
     * start controls. All chat, bar and live-only views are hidden.
     */
    private void resetViews() {
        danmakuController.hideDanmaku();
        focusPanel.setVisibility(View.VISIBLE);
        pushLoading.setVisibility(View.GONE);
        statusPanel.setVisibility(View.GONE);
        // A title is asked for only when no live exists yet, because requestStartLive sends it
        // when it creates the live.
        titleEdit.setVisibility(liveParams != null ? View.GONE : View.VISIBLE);
        countDownView.setVisibility(View.GONE);
        // With directBroadcast equal to 1, startLive runs the countdown itself, so the start and
        // beauty buttons stay hidden.
        startButton.setVisibility((liveParams == null || liveParams.getDirectBroadcast() != 1) ? View.VISIBLE : View.GONE);
        beautyPreviewButton.setVisibility((liveParams == null || liveParams.getDirectBroadcast() != 1) ? View.VISIBLE : View.GONE);
        topBar.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        rewardView.setVisibility(View.GONE);
        danmuSwitch.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(forwardAllowed ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        chatView.setVisibility(View.GONE);
        praiseLayout.setVisibility(View.GONE);
        onlineLayout.setVisibility(View.GONE);
        beautyButton.setVisibility(View.GONE);
        beautyNormalButton.setVisibility(View.GONE);
    }

    public GLSurfaceView previewView;
    public PopupWindow beautyPopup;
    public ImgFilterBase beautyFilter;

    /**
     * Initialises the shared streamer, binds it to this view's GL surface and subscribes the
     * push-state listener. release() removes that listener.
     */
    private void initPlayer() {
        LivePushManager.getInstance().init(getContext());
        LivePushManager.getInstance().getStreamer().setDisplayPreview(previewView);
        LivePushManager.getInstance().addListener(pushStateListener);
    }

    /**
     * Sets videoHeight to 9/16 of the shorter screen side, whatever the orientation. Example: 1080
     * x 1920 gives 1080 * 9 / 16 = 607.5, truncated to 607; 1920 x 1080 gives the same.
     */
    private void computeVideoSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
        }
        int dmWidth = dm.widthPixels;
        int dmHeight = dm.heightPixels;
        if (dmWidth > dmHeight) {
            videoHeight = (int) (dmHeight * 9.0f / 16);
        } else {
            videoHeight = (int) (dmWidth * 9.0f / 16);
        }
    }

    public View streamerContent;
    public ProgressBar loadingBar;
    public TextView statusText;
    public TextView operateButton;
    public ProgressBar pushLoading;
    public View statusPanel;

    /**
     * Inflates the layout into this view and caches every child. Later init steps and all layout
     * methods assume these fields are set.
     */
    private void inflateViews() {
        inflate(getContext(), R.layout.view_streamer_window, this);
        streamerContent = findViewById(R.id.streamer_content);
        previewView = (GLSurfaceView) findViewById(R.id.sv_previewer);
        // Layers the GL preview surface as a media overlay so that it stacks above other surface
        // views in the window.
        previewView.setZOrderMediaOverlay(true);
        danmakuController = DanmakuController.create((LiveDanmakuView) findViewById(R.id.danmaku_view));
        danmakuController.addDanmakuPlayer(5);
        focusPanel = findViewById(R.id.focus_panel);
        pushLoading = (ProgressBar) findViewById(R.id.pb_push_loading);
        statusPanel = findViewById(R.id.status_panel);
        statusPanel.setVisibility(View.GONE);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        statusText = (TextView) findViewById(R.id.tv_status);
        operateButton = (TextView) findViewById(R.id.btn_status_operate);
        titleEdit = (EditText) findViewById(R.id.live_title);
        countDownView = (TextView) findViewById(R.id.count_down);
        startButton = (Button) findViewById(R.id.start_live);
        beautyPreviewButton = (Button) findViewById(R.id.beauty_preview);
        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        leftButton = (TextView) findViewById(R.id.ibtn_left);
        rewardView = (ViewReward) findViewById(R.id.vr_reward);
        danmuSwitch = (SwitchButton) findViewById(R.id.danmu_switch);
        // The switch starts from the shared ready flag, so its state carries across instances.
        danmuSwitch.setChecked(LivePushManager.getInstance().isReady());
        switchCameraButton = (TextView) findViewById(R.id.ibtn_switch_camera);
        forwardButton = (TextView) findViewById(R.id.ibtn_forward);
        rightButton = (TextView) findViewById(R.id.ibtn_right);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        zoomButton = (TextView) findViewById(R.id.ibtn_zoom);
        chatView = (LiveChatView) findViewById(R.id.live_chat_view);
        chatView.getChatHeader().setEmojiBackground(R.drawable.live_chat_big_emoj).setKeyboardBackground(R.drawable.live_big_keyboard);
        chatView.setHeaderStatus(LiveChatView.HeaderStatus.STREAM_DEFAULT_HEADER_STATUS);
        chatView.setHeaderStatus(LiveChatView.HeaderStatus.PUSH_LARGE_SCREEN_CHAT_NOT_FORBIDDEN);
        chatView.setVisibility(View.GONE);
        praiseLayout = (LinearLayout) findViewById(R.id.llo_streamer_praise_count);
        praiseCount = (TextView) findViewById(R.id.streamer_praise_count);
        onlineLayout = (LinearLayout) findViewById(R.id.lyt_online_count);
        onlineCount = (TextView) findViewById(R.id.online_count);
        beautyButton = (Button) findViewById(R.id.beauty);
        beautyNormalButton = (Button) findViewById(R.id.beauty_normal);
        reportView = (LiveReportView) findViewById(R.id.view_report);
        reportView.setVisibility(View.GONE);
        // Starts true, so the first switchToLarge keeps the report popup hidden.
        viewsInflated = true;
    }

    /**
     * Shows the push spinner and stops the preview and stream. It leaves the manager's
     * camera-opened flag unchanged, which onPushFailed's retry relies on.
     */
    private void stopCamera() {
        pushLoading.setVisibility(View.VISIBLE);
        if (LivePushManager.getInstance().hasStreamer()) {
            LivePushManager.getInstance().getStreamer().stopCameraPreview();
            LivePushManager.getInstance().getStreamer().stopStream();
        }
    }

    /**
     * Receives the shared streamer's callbacks. It restarts the push after initialisation when a
     * reconnect is pending, restarts the preview after a camera stop, and retries or reports
     * failures.
     */
    public class PushStateListener implements StreamEventListener {

        @Override
        public void onStreamInitialized() {
            // Restarts the push only when handleLiveStatus has marked a reconnect and no camera is
            // open yet.
            if (!LivePushManager.getInstance().isCameraOpened() && reconnecting) {
                checkPushState();
            }
        }

        @Override
        public void onPushSucceeded() {
            pushLoading.setVisibility(View.GONE);
            hideStatusPanel();
            startCameraPreview2();
            // The stream start time is stamped once, on the first success; later successes keep it
            // so the elapsed time stays continuous.
            if (!LivePushManager.getInstance().isPreviewing()) {
                LivePushManager.getInstance().setStreamStartTime(SystemClock.elapsedRealtime());
                LivePushManager.getInstance().setPreviewing(true);
            }
        }

        @Override
        public void onCameraStopped() {
            if (LivePushManager.getInstance().hasStreamer()) {
                LivePushManager.getInstance().getStreamer().stopCameraPreview();
            }
            // Tries to restart the preview after 5 seconds, unless the screen is paused or the
            // context has been destroyed by then.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!LivePushManager.getInstance().isPaused() && !ImageLoader2.isDestroyed(getContext())) {
                        startCameraPreview2();
                    }
                }
            }, 5000);
        }

        @Override
        public void onStreamError(int err, String description) {
            stopCamera();
            // An empty description falls back to the error code. Example: err 5 with no
            // description shows "[5] 推流失败". The panel's button opens the controller's status
            // screen.
            String errorMsg = StringUtils3.isEmpty(description) ? "[" + err + "] 推流失败" : description;
            showStatusPanel(true, false, true, errorMsg, true, finishClickListener);
        }

        @Override
        public void onPushFailed() {
            stopCamera();
            // Retries the whole push after 3 seconds. Because stopCamera keeps the camera-opened
            // flag, the check passes unless something else closed the camera or paused the screen.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (LivePushManager.getInstance().isCameraOpened() && !LivePushManager.getInstance().isPaused() && !ImageLoader2.isDestroyed(getContext())) {
                        startPushing();
                    }
                }
            }, 3000);
        }
    }

    private void showDeletedDialog() {
        // The push stops and all handlers are cleared before the dialog shows, so no retry or
        // poll runs behind it. The dialog cannot be cancelled and must be confirmed.
        stopPushing();
        mainHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleRes(R.string.live_tip);
        dialog.setMessageRes(R.string.live_deleted);
        dialog.setCancelable(false);
        dialog.setConfirmButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (pushListener != null) {
                    LivePushManager.getInstance().setMuted(true);
                    pushListener.notifyLiveReset(liveParams);
                }
            }
        });
        dialog.show();
    }


    /**
     * Requests the live's status and passes it to handleLiveStatus, which re-posts this request
     * every 5 seconds until the live is finished.
     */
    private void fetchOnlineCount() {
        if (null == liveParams) {
            return;
        }
        ApiClients.createRequest("https://livestatus.example/")
                .create(LiveApi.class)
                .getLiveStatus(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccess()) {
                            try {
                                JSONObject jSONObj = new JSONObject(resource.data);
                                String extraStr = jSONObj.optString("livestatus");
                                // An empty or missing livestatus and an error reply both count as
                                // not started.
                                if (!StringUtils3.isEmpty(extraStr)) {
                                    handleLiveStatus(liveParams.getStreamName(), Integer.parseInt(extraStr));
                                } else {
                                    handleLiveStatus(liveParams.getStreamName(), LIVE_STATUS_NOT_STARTED);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (resource.isError()) {
                            handleLiveStatus(liveParams.getStreamName(), LIVE_STATUS_NOT_STARTED);
                        }
                    }
                });
    }

    /**
     * With the streamer initialised and no camera open, this starts the push and tells the
     * listener. Without initialisation it only starts the preview and waits for
     * onStreamInitialized.
     */
    private void checkPushState() {
        if (LivePushManager.getInstance().isInitialized()) {
            if (!LivePushManager.getInstance().isCameraOpened()) {
                startPushing();
                if (pushListener != null) {
                    pushListener.notifyLiveState(liveParams);
                }
            }
        } else {
            startCameraPreview2();
        }
    }

    /**
     * The button on the error and finish panels. It opens the controller's status view with
     * controllerListener, which closes the live when used.
     */
    public final View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (liveController != null) {
                liveController.showStatus(-1, controllerListener);
            }
        }
    };

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the reward request from liveParams, so it needs a non-null liveParams. The receiver
     * is the live's puid.
     */
    private void sendRewardParam() {
        TorviLinParam torviLinParam = new TorviLinParam();
        torviLinParam.setAppid("1");
        torviLinParam.setName(liveParams.getViewerName());
        torviLinParam.setDiscription(getContext().getString(R.string.live_reward));
        torviLinParam.setStype("8");
        torviLinParam.setSid(liveParams.getStreamName());
        torviLinParam.setLiveInfo(liveParams);
        sendTorviLin(String.valueOf(liveParams.getPuid()), torviLinParam);
    }

    private void sendTorviLin(String receiverPuid, TorviLinParam torviLinParam) {
        rewardView.bindRewardData(1, null, receiverPuid, 12, torviLinParam);
    }

    /**
     * Reloads the stored facing before starting the preview, so a change made by switchCamera2
     * survives restarts.
     */
    private void startCameraPreview2() {
        cameraFacing = getCameraStatus();
        if (LivePushManager.getInstance().hasStreamer()) {
            LivePushManager.getInstance().getStreamer().startCameraPreview(cameraFacing);
        }
    }

    /**
     * Enters the setup phase: it sets the auto-reconnect flag that marks setup, pans rather than
     * resizes for the keyboard, and shows the setup layout. The countdown starts at once only when
     * directBroadcast is 1.
     */
    private void startLive() {
        LivePushManager.getInstance().setAutoReconnect(true);
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        resetViews();
        // topBarShown starts true here, so this shows the top bar and schedules it to hide after
        // 10 seconds.
        toggleTopBar();
        if (liveParams == null || liveParams.getDirectBroadcast() != 1) {
            return;
        }
        startCountdown();
    }

    /**
     * Starts the screen cast first, then the preview, and sets the push URL before starting the
     * stream. The opened and enabled flags are set and the start event is posted even without a
     * streamer.
     */
    private void startPushing() {
        updateCastPush(PUSH_STARTED);
        startCameraPreview2();
        if (LivePushManager.getInstance().hasStreamer()) {
            LivePushManager.getInstance().getStreamer().setUrl(liveParams.getPushUrl());
            LivePushManager.getInstance().getStreamer().startStream();
        }
        LivePushManager.getInstance().setCameraOpened(true);
        PuidFlagStore.setEnabledFlag(true);
        EventBus.getDefault().post(new StreamStartedEvent());
    }

    /**
     * The reverse of startPushing. It also lets the screen turn off again.
     */
    private void stopPushing() {
        updateCastPush(PUSH_STOPPED);
        if (LivePushManager.getInstance().hasStreamer()) {
            LivePushManager.getInstance().getStreamer().stopCameraPreview();
            LivePushManager.getInstance().getStreamer().stopStream();
        }
        LivePushManager.getInstance().setCameraOpened(false);
        setKeepScreenOn(false);
        PuidFlagStore.setEnabledFlag(false);
    }

    /**
     * Acts only while the push is fully running: initialised, camera open, pushing and not paused.
     * It then records whether overlays are allowed and reports the title change to the listener.
     */
    private void checkPushReady() {
        if (!LivePushManager.getInstance().isInitialized() || !LivePushManager.getInstance().isCameraOpened() || !LivePushManager.getInstance().isPushing() || LivePushManager.getInstance().isPaused()) {
            return;
        }
        if (pushListener != null) {
            isMetered = !OverlayPermission.canDrawOverlays(getContext());
            pushListener.notifyLiveTitleChanged(liveParams, streamName);
        }
    }

    /**
     * Applies the stored state, then flips it. Example: with the flag true, the bar is shown, a
     * hide is scheduled for 10 seconds and the flag becomes false; the scheduled run hides the
     * bar, sets the flag back to true and schedules nothing.
     */
    private void toggleTopBar() {
        topBar.setVisibility(topBarShown ? View.VISIBLE : GONE);
        if (topBarShown) {
            scheduleToggle();
        }
        topBarShown = topBarShown ? false : true;
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * Maps the chat ban onto the two large-screen header states.
     */
    private void updateChatHeader() {
        if (chatForbidden) {
            chatView.setHeaderStatus(LiveChatView.HeaderStatus.PUSH_LARGE_SCREEN_CHAT_FORBIDDEN);
        } else {
            chatView.setHeaderStatus(LiveChatView.HeaderStatus.PUSH_LARGE_SCREEN_CHAT_NOT_FORBIDDEN);
        }
    }

    /**
     * Polls the watching count. Result 1 shows the count (only in LARGE) and posts it, and result
     * -1 hides it and posts -1. Every success, error or 403 path re-posts this poll 10 seconds
     * later.
     */
    private void fetchStreamStatus() {
        if (null == liveParams) {
            return;
        }
        ApiClients.createRequest("https://broadcast.example/")
                .create(LiveApi.class)
                .getWatchingCounts(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccess()) {
                            try {
                                JSONObject jSONObj = new JSONObject(resource.data);
                                int dataIntVal = jSONObj.optInt("result");
                                if (dataIntVal == 1) {
                                    int onlineCountVal = jSONObj.optInt("data");
                                    if (windowStyle == WindowStyle.LARGE) {
                                        onlineCount.setText("在线: " + onlineCountVal);
                                        onlineLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        onlineLayout.setVisibility(View.GONE);
                                    }
                                    onlineVisible = true;
                                    EventBus.getDefault().post(new DanmakuPostEvent(true, onlineCountVal));
                                } else if (dataIntVal == -1) {
                                    onlineLayout.setVisibility(View.GONE);
                                    onlineVisible = false;
                                    EventBus.getDefault().post(new DanmakuPostEvent(false, -1));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                pollHandler.removeCallbacksAndMessages(null);
                                pollHandler.postDelayed(pollTask, 10000L);
                            }
                        } else if (resource.isError()) {
                            pollHandler.removeCallbacksAndMessages(null);
                            pollHandler.postDelayed(pollTask, 10000L);
                        }
                        // A 403 reply hides the count and posts -1, the same as result -1, and
                        // keeps polling.
                        if (resource.code == 403) {
                            onlineLayout.setVisibility(View.GONE);
                            onlineVisible = false;
                            EventBus.getDefault().post(new DanmakuPostEvent(false, -1));
                            pollHandler.removeCallbacksAndMessages(null);
                            pollHandler.postDelayed(pollTask, 10000L);
                        }
                    }
                });
    }

    public class PollStatusTask implements Runnable {

        @Override
        public void run() {
            fetchStreamStatus();
        }
    }

    /**
     * Fills the parent with the preview on black, shows the danmaku per the ready flag, refreshes
     * the bars and reports the new style and size to the listener.
     */
    private void switchToLarge() {
        windowStyle = WindowStyle.LARGE;
        ViewGroup.LayoutParams layoutParams = streamerContent.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        streamerContent.setLayoutParams(layoutParams);
        streamerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        streamerContent.requestLayout();
        ViewGroup.LayoutParams previewParams = previewView.getLayoutParams();
        previewParams.width = LayoutParams.MATCH_PARENT;
        previewParams.height = LayoutParams.MATCH_PARENT;
        previewView.setLayoutParams(previewParams);
        previewView.requestLayout();
        if (LivePushManager.getInstance().isReady()) {
            danmakuController.showDanmaku();
        } else {
            danmakuController.hideDanmaku();
        }
        // Reopens the report popup only when it was open and unsent; see viewsInflated.
        reportView.setVisibility(viewsInflated ? View.GONE : View.VISIBLE);
        updateBars(true);
        if (pushListener != null) {
            pushListener.notifyWindowChanged(liveParams, windowStyle, streamerContent.getWidth(), streamerContent.getHeight());
        }
    }

    /**
     * Shrinks the box to full width by videoHeight and fits the preview width to the streamer's
     * aspect ratio. The danmaku and report popup are hidden here.
     */
    private void switchToNormal() {
        windowStyle = WindowStyle.NORMAL;
        if (LivePushManager.getInstance().hasStreamer()) {
            LivePushManager.getInstance().getStreamer().setRotateDegrees(0);
        }
        ViewGroup.LayoutParams layoutParams = streamerContent.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = videoHeight;
        streamerContent.setLayoutParams(layoutParams);
        streamerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        ViewGroup.LayoutParams previewParams = previewView.getLayoutParams();
        // Example: videoHeight 607 with a target of 720 x 1280 gives 607 * 0.5625 = 341.4,
        // truncated to 341. Without a streamer the preview fills the width.
        previewParams.width = LivePushManager.getInstance().hasStreamer() ? (int) (videoHeight *
                (LivePushManager.getInstance().getStreamer().getTargetWidth() / (float) LivePushManager.getInstance().getStreamer().getTargetHeight())) : LayoutParams.MATCH_PARENT;
        previewParams.height = videoHeight;
        previewView.setLayoutParams(previewParams);
        danmakuController.hideDanmaku();
        reportView.setVisibility(View.GONE);
        updateBars(true);
        streamerContent.invalidate();
        if (pushListener != null) {
            pushListener.notifyWindowChanged(liveParams, windowStyle, streamerContent.getWidth(), videoHeight);
        }
    }

    /**
     * Uses the no-chat mode, so in LARGE a hide leaves the chat visible and only the top bar
     * disappears.
     */
    private void updateBars(boolean show) {
        updateLayout(show, false);
    }

    /**
     * Sets every view for the current style. In NORMAL the top and bottom bars follow show. In
     * LARGE the chat, praise, online count and beauty button are hidden only when show is false
     * and hasChat is true. A null style changes no view but still records show.
     */
    private void updateLayout(boolean show, boolean hasChat) {
        bottomBarShown = show;
        if (WindowStyle.NORMAL == windowStyle) {
            danmakuController.hideDanmaku();
            focusPanel.setVisibility(View.VISIBLE);
            pushLoading.setVisibility(View.GONE);
            statusPanel.setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);
            countDownView.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            beautyPreviewButton.setVisibility(View.GONE);
            topBar.setVisibility(show ? View.VISIBLE : View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            rewardView.setVisibility(rewardEnabled ? View.VISIBLE : View.GONE);
            if (show) {
                // The reward list reloads each time the bars appear in NORMAL.
                rewardView.loadRewardList();
            }
            danmuSwitch.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(forwardAllowed ? View.VISIBLE : View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
            chatView.setVisibility(View.GONE);
            praiseLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.GONE);
            beautyButton.setVisibility(View.GONE);
            beautyNormalButton.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (WindowStyle.LARGE == windowStyle) {
            if (LivePushManager.getInstance().isReady()) {
                danmakuController.showDanmaku();
            } else {
                danmakuController.hideDanmaku();
            }
            focusPanel.setVisibility(View.VISIBLE);
            pushLoading.setVisibility(View.GONE);
            statusPanel.setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);
            countDownView.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            beautyPreviewButton.setVisibility(View.GONE);
            topBar.setVisibility(show ? View.VISIBLE : View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            rewardView.setVisibility(rewardEnabled ? View.VISIBLE : View.GONE);
            danmuSwitch.setVisibility(View.VISIBLE);
            switchCameraButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(forwardAllowed ? View.VISIBLE : View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            beautyNormalButton.setVisibility(View.GONE);
            // Example: the 10 s HideBarTask calls (false, false), which keeps the chat, while a
            // tap through toggleDanmakuPanel with bars shown calls (false, true), which hides it.
            if (show) {
                chatView.setVisibility(View.VISIBLE);
                chatView.getEditText().requestFocus();
                praiseLayout.setVisibility(View.VISIBLE);
                onlineLayout.setVisibility(onlineVisible ? View.VISIBLE : View.GONE);
                beautyButton.setVisibility(View.VISIBLE);
            } else if (hasChat) {
                chatView.setVisibility(View.GONE);
                praiseLayout.setVisibility(View.GONE);
                onlineLayout.setVisibility(View.GONE);
                beautyButton.setVisibility(View.GONE);
            } else {
                chatView.setVisibility(View.VISIBLE);
                chatView.getEditText().requestFocus();
                praiseLayout.setVisibility(View.VISIBLE);
                onlineLayout.setVisibility(onlineVisible ? View.VISIBLE : View.GONE);
                beautyButton.setVisibility(View.VISIBLE);
            }
        }
        // Every show restarts the 10 second auto-hide.
        if (show) {
            scheduleHide();
        }
    }

    /**
     * Removing before posting keeps at most one pending hide, so each new show pushes the hide 10
     * seconds further out.
     */
    private void scheduleHide() {
        mainHandler.removeCallbacks(hideBarTask);
        mainHandler.postDelayed(hideBarTask, 10000L);
    }

    private void hideStatusPanel() {
        statusPanel.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Same single-pending rule as scheduleHide, for the top-bar toggle.
     */
    private void scheduleToggle() {
        mainHandler.removeCallbacks(toggleBarTask);
        mainHandler.postDelayed(toggleBarTask, 10000L);
    }

    public class ToggleBarTask implements Runnable {
        @Override
        public void run() {
            toggleTopBar();
        }
    }

    public class HideBarTask implements Runnable {
        @Override
        public void run() {
            updateBars(false);
        }
    }

    /**
     * NORMAL switches at once. LARGE first posts a LoginEvent and switches 200 ms later.
     */
    private void setWindowStyle(WindowStyle style) {
        if (WindowStyle.NORMAL.equals(style)) {
            switchToNormal();
        } else if (WindowStyle.LARGE.equals(style)) {
            EventBus.getDefault().post(new LoginEvent());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchToLarge();
                }
            }, 200);
        }
    }

    /**
     * Creates the live from the class, course and typed title. Success parses the returned data as
     * LiveParams, posts it as an attachment and starts the session with the viewer name as the
     * stream name. Any failure resets the countdown to 3 and allows a new start.
     */
    private void requestStartLive() {
        ApiClients.createRequest("https://broadcast.example/")
                .create(LiveApi.class)
                .createLive(classId, courseId, titleEdit.getText().toString())
                .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> resource) {
                        if (resource.isSuccess()) {
                            try {
                                JSONObject jSONObj = new JSONObject(resource.data);
                                int resultInt = jSONObj.optInt("result");
                                if (resultInt == 1) {
                                    String dataStr = jSONObj.optString("data");
                                    LiveParams liveParamsData = JsonParser.getInstance().fromJson(dataStr, LiveParams.class);
                                    Intent intent = new Intent();
                                    ArrayList<Attachment> attachments = new ArrayList<>(1);
                                    attachments.add(AttachmentFactory.liveAttachment(dataStr, liveParamsData.getViewerName()));
                                    intent.putParcelableArrayListExtra("attachmentList", attachments);
                                    EventBus.getDefault().post(new AttachmentList2(attachments));
                                    // The created live becomes the session's liveParams here, so
                                    // later requests no longer return early on null.
                                    startLiveSession(liveParamsData, liveParamsData.getViewerName());
                                    countdownStarted = false;
                                } else {
                                    countDownValue = 3;
                                    countdownStarted = false;
                                    ToastUtils2.showToast(getContext(), R.string.start_live_error);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                countDownValue = 3;
                                countdownStarted = false;
                                ToastUtils2.showToast(getContext(), R.string.start_live_error);
                            }
                        } else if (resource.isError()) {
                            countDownValue = 3;
                            countdownStarted = false;
                            ToastUtils2.showToast(getContext(), R.string.start_live_error);
                        }
                    }
                });
    }

    /**
     * Guests cannot open the profile; others open the account's own user page by puid.
     */
    private void openLiveProfile() {
        if (!AccountManager.getInstance().isGuest()) {
            UserInfoLauncher.openUserInfoByIds(getContext(), null, puid);
        }
    }

    /**
     * Ignored during the countdown. In setup it resets the live. In LARGE it restores the controls
     * and returns to NORMAL. In NORMAL with a running push it hands over through
     * notifyLiveTitleChanged; otherwise it shows a toast that the push is not in a state to switch
     * to the floating window.
     */
    private void handleBack() {
        if (countDownView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (LivePushManager.getInstance().isAutoReconnect()) {
            if (pushListener != null) {
                LivePushManager.getInstance().setMuted(true);
                pushListener.notifyLiveReset(liveParams);
            }
        } else if (WindowStyle.LARGE.equals(windowStyle)) {
            if (pushListener != null) {
                pushListener.notifyControlsChanged(true, false, false, false);
            }
            setWindowStyle(WindowStyle.NORMAL);
        } else if (LivePushManager.getInstance().isInitialized() && LivePushManager.getInstance().isCameraOpened() && LivePushManager.getInstance().isPushing() && !LivePushManager.getInstance().isPaused()) {
            if (pushListener != null) {
                isMetered = !OverlayPermission.canDrawOverlays(getContext());
                pushListener.notifyLiveTitleChanged(liveParams, streamName);
            }
        } else {
            ToastUtils2.showToast(getContext(), "直播推流异常，无法切换到悬浮窗");
        }
    }

    /**
     * Opens a full-screen, focusable popup for beauty settings. Each change copies the ratios into
     * the shared ratio object, stores the position and installs a new filter on the streamer.
     * Dismissing the popup clears the field.
     */
    private void showBeautyPanel() {
        beautyPopup = null;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        final int dmWidth = dm.widthPixels;
        int dmHeight = dm.heightPixels;
        BeautyDialog beautyDialog = new BeautyDialog(getContext());
        // The dialog receives the landscape state (width greater than height) and the current
        // ratios and position, so it opens on the last choice.
        beautyDialog.setup(dmWidth > dmHeight, LivePushManager.getInstance().getBeautyRatio(), LivePushManager.getInstance().getOrientation());
        View parent = beautyDialog.findViewById(R.id.rlo_makeup);
        beautyDialog.setFocusable(true);
        beautyDialog.setFocusableInTouchMode(true);
        beautyPopup = new PopupWindow(beautyDialog, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        beautyPopup.setBackgroundDrawable(new ColorDrawable(0));
        beautyDialog.setOnBeautyChangeListener(new BeautyDialog.OnBeautyChangeListener() {
            @Override
            public void onBeautyChanged(LiveBeautyRatio beautyRatio, int position) {
                if (null != beautyRatio) {
                    // The ratios are copied field by field into the manager's object, so later
                    // panels and filters read the same values.
                    LivePushManager.getInstance().getBeautyRatio().specialEffectRatio = beautyRatio.specialEffectRatio;
                    LivePushManager.getInstance().getBeautyRatio().ruddyRatio = beautyRatio.ruddyRatio;
                    LivePushManager.getInstance().getBeautyRatio().whiteRatio = beautyRatio.whiteRatio;
                    LivePushManager.getInstance().getBeautyRatio().grindRatio = beautyRatio.grindRatio;
                }
                LivePushManager.getInstance().setOrientation(position);
                // Position 0 builds the smoothing filter from grind, whiten and ruddy. Any other
                // position builds the effects filter for BEAUTY_EFFECT_TYPES at that position and
                // also applies the effect intensity.
                if (LivePushManager.getInstance().getOrientation() == 0 &&
                        LivePushManager.getInstance().hasStreamer()) {
                    beautyFilter = new ImgBeautySmoothFilter(LivePushManager.getInstance().getStreamer().getGLRender(), getContext().getApplicationContext());
                    beautyFilter.setGrindRatio(LivePushManager.getInstance().getBeautyRatio().grindRatio);
                    beautyFilter.setWhitenRatio(LivePushManager.getInstance().getBeautyRatio().whiteRatio);
                    beautyFilter.setRuddyRatio(LivePushManager.getInstance().getBeautyRatio().ruddyRatio);
                } else {
                    if (LivePushManager.getInstance().hasStreamer()) {
                        beautyFilter = new ImgBeautySpecialEffectsFilter(LivePushManager.getInstance().getStreamer().getGLRender(),
                                getContext().getApplicationContext(),
                                BEAUTY_EFFECT_TYPES[LivePushManager.getInstance().getOrientation()]);
                    }
                    beautyFilter.setGrindRatio(LivePushManager.getInstance().getBeautyRatio().grindRatio);
                    beautyFilter.setWhitenRatio(LivePushManager.getInstance().getBeautyRatio().whiteRatio);
                    beautyFilter.setRuddyRatio(LivePushManager.getInstance().getBeautyRatio().ruddyRatio);
                    ((ImgBeautySpecialEffectsFilter) beautyFilter).setIntensity(LivePushManager.getInstance().getBeautyRatio().specialEffectRatio);
                }
                if (LivePushManager.getInstance().hasStreamer()) {
                    LivePushManager.getInstance().getStreamer().getImgTexFilterMgt().setFilter(beautyFilter);
                }
            }
        });
        LinearLayout closeLayout = (LinearLayout) beautyDialog.findViewById(R.id.close);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beautyPopup.dismiss();
            }
        });
        beautyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                beautyPopup = null;
            }
        });
        beautyPopup.setAnimationStyle(R.style.popup_window);
        beautyPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * The controller is the same for both of its buttons. It is ignored during the countdown, and
     * in setup it resets the live instead, because no session controller exists yet.
     */
    private void openLiveController() {
        if (countDownView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (LivePushManager.getInstance().isAutoReconnect()) {
            if (pushListener != null) {
                LivePushManager.getInstance().setMuted(true);
                pushListener.notifyLiveReset(liveParams);
            }
        } else if (liveController != null) {
            liveController.show(this, controllerListener);
        }
    }


    /**
     * Closing from the controller ends the PPT screen cast, stops the push and, with a listener
     * present, mutes and resets the live.
     */
    public final LivePusher.OnCloseListener controllerListener = new LivePusher.OnCloseListener() {
        @Override
        public void onClose() {
            ClassCastScreenManager.getInstance().closePptLiveScreen();
            stopPushing();
            if (pushListener != null) {
                LivePushManager.getInstance().setMuted(true);
                pushListener.notifyLiveReset(liveParams);
            }
        }
    };

    /**
     * On the setup screen only the top bar toggles. In a session the bars and chat flip together,
     * and in LARGE the chat header also collapses to its default state.
     */
    private void toggleDanmakuPanel() {
        if (LivePushManager.getInstance().isAutoReconnect()) {
            toggleTopBar();
        } else {
            updateLayout(!bottomBarShown, true);
            EventBus.getDefault().post(new LoginEvent());
            if (WindowStyle.LARGE.equals(windowStyle)) {
                showLargeChatHeader();
            }
        }
    }

    /**
     * Guests cannot share. With overlay permission the live is forwarded and the push state
     * reported. Without it, the live is forwarded only while the floating view is closed;
     * otherwise permission is requested, and a cancel marks the floating view closed.
     */
    private void shareLive() {
        if (!AccountManager.getInstance().isGuest()) {
            if (OverlayPermission.canDrawOverlays(getContext())) {
                forwardToChat();
                checkPushReady();
            } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
                forwardToChat();
            } else {
                OverlayPermission.requestOverlayPermission(getContext(), new OverlayPermission.OverlayCallback() {
                    @Override
                    public void onCancel() {
                        LiveLauncher.setFloatViewOpen(getContext(), false);
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        }
    }

    /**
     * The countdownStarted flag makes repeated taps start only one countdown. It stays set until
     * requestStartLive reports back.
     */
    private void startCountdown() {
        if (countdownStarted) {
            return;
        }
        countdownStarted = true;
        countDownView.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(countDownView, "scaleX", 1f, 0f);
        // Three repeats give four 1.5 second shrink cycles, about 6 seconds, one for each of 3, 2,
        // 1 and GO.
        animatorX.setRepeatCount(3);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(countDownView, "scaleY", 1f, 0f);
        animatorY.setRepeatCount(3);
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animatorX).with(animatorY);
        animatorX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                countDownView.setText(String.valueOf(countDownValue));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                countDownView.setVisibility(View.GONE);
                if (null == liveParams) {
                    requestStartLive();
                } else {
                    startLiveSession(liveParams, streamName);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Example: starting from 3, the repeats show 2, 1 and then GO at 0. The end
                // handler then creates the live or starts the session.
                countDownValue = countDownValue - 1;
                countDownView.setText(countDownValue == 0 ? "GO" : String.valueOf(countDownValue));
            }
        });
        animatorSet.start();
    }

    /**
     * Decremented by the countdown's repeat callback. The failure paths of requestStartLive reset
     * it to 3.
     */
    public int countDownValue = 3;
    public boolean countdownStarted = false;

    /**
     * Flips the facing, stores it for this account and switches the live camera. commit writes the
     * value synchronously, so it is saved before the switch.
     */
    private void switchCamera2() {
        cameraFacing = cameraFacing == 0 ? 1 : 0;
        getSharedPreferences().edit().putInt(getSpKeyCameraStatus(), cameraFacing).commit();
        if (LivePushManager.getInstance().hasStreamer()) {
            LivePushManager.getInstance().getStreamer().switchCamera();
        }
    }

    /**
     * Going to LARGE resets the rotation first; from any other style, including null, it goes to
     * NORMAL.
     */
    private void toggleZoom() {
        if (WindowStyle.NORMAL.equals(windowStyle)) {
            if (LivePushManager.getInstance().hasStreamer()) {
                LivePushManager.getInstance().getStreamer().setRotateDegrees(0);
            }
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * Wraps the current live as a chat attachment and opens the forward flow.
     */
    private void forwardToChat() {
        Attachment attachment = AttachmentFactory.liveParamsAttachment(liveParams, streamName);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        AttachmentFactory.forward(getContext(), sourceData);
    }

    /**
     * Frees room for the emoji panel or keyboard, but only in the LARGE style with the activity
     * locked to a landscape orientation.
     */
    private void hideExtraButtons() {
        if (getContext() instanceof Activity && (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                ((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) && windowStyle == WindowStyle.LARGE) {
            praiseLayout.setVisibility(View.GONE);
            onlineLayout.setVisibility(View.GONE);
            beautyButton.setVisibility(View.GONE);
            beautyNormalButton.setVisibility(View.GONE);
        }
    }

    /**
     * True when the live belongs to the signed-in account. Example: a live puid of 123 becomes
     * "123" and is compared with the account puid.
     */
    private boolean isSameLive(LiveParams liveParams) {
        return StringUtils3.isEqual("" + liveParams.getPuid(), puid);
    }


    /**
     * Ignores replies after the context is destroyed, and replies for another stream. For this
     * account's live, status 4 stops the camera and shows the finish panel. Other statuses restart
     * the push when no camera is open and the status is not 1. Every status except 4 re-posts the
     * status poll in 5 seconds.
     */
    private void handleLiveStatus(String stream, int status) {
        if (ImageLoader2.isDestroyed(getContext())) {
            return;
        }
        if (liveParams != null && StringUtils3.isEqual(stream, liveParams.getStreamName())) {
            if (status != LIVE_STATUS_NOT_STARTED) {
                if (isSameLive(liveParams)) {
                    if (status == 4) {
                        stopCamera();
                        showStatusPanel(true, false, true, getResources().getString(R.string.live_finish), true, finishClickListener);
                    } else {
                        if (!LivePushManager.getInstance().isCameraOpened() && status != 1) {
                            reconnecting = true;
                            checkPushState();
                        }
                    }
                } else {
                    // A live owned by another account ends here without re-posting the poll.
                    return;
                }
            }
            // Keep polling the live status until the live has finished.
            if (status != 4) {
                countdownHandler.removeCallbacksAndMessages(null);
                countdownHandler.postDelayed(onlineCountTask, 5000L);
            }
        }
    }

    /**
     * show false only hides the panel. Otherwise loading, message and button are each shown or
     * hidden, and the button's listener is replaced on each call.
     */
    private void showStatusPanel(boolean show, boolean loading, boolean showMsg, String msg, boolean showOp, View.OnClickListener listener) {
        if (show) {
            if (loading) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
            if (showMsg) {
                statusText.setText(msg);
                statusText.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.GONE);
            }
            if (showOp) {
                operateButton.setOnClickListener(listener);
                operateButton.setVisibility(View.VISIBLE);
            } else {
                operateButton.setVisibility(View.GONE);
            }
            statusPanel.setVisibility(View.VISIBLE);
        } else {
            statusPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the screen-cast manager's status is 1. A start casts the live's original pull
     * URL, and any other state sends the stop control.
     */
    private void updateCastPush(int state) {
        final ClassCastScreenManager castManager = ClassCastScreenManager.getInstance();
        if (castManager.getStatus() == 1) {
            if (state == PUSH_STARTED) {
                castManager.castResource(liveParams.getPullUrl().getOriginalPullUrl(), 7);
            } else {
                castManager.sendTypeControl(7);
            }
        }
    }

    /**
     * Opens the report screen for a danmaku. It passes the account ids and, when the danmaku
     * carries a tag model, its message id and a JSON snapshot of liveParams and the message.
     */
    private void showGroupReport(BaseDanmaku danmaku) {
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        final Bundle args = new Bundle();
        args.putString("uid", AccountManager.getInstance().getAccount().getUid());
        args.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        args.putString("type", "danmaku");
        Object danmakuTag = danmaku.getTag(1);
        if (danmakuTag instanceof DanmakuTagModel) {
            DanmakuTagModel danmakuTagModel = (DanmakuTagModel) danmakuTag;
            args.putString("sourceIdstr", danmakuTagModel.getMessageId());
            try {
                JSONObject sourceContent = new JSONObject();
                sourceContent.putOpt("liveParams", new JSONObject(JsonParser.getInstance().toJson(liveParams, LiveParams.class)));
                sourceContent.putOpt("message", buildDanmakuJson(danmakuTagModel));
                args.putString("sourceContent", sourceContent.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("args", args);
        getContext().startActivity(intent);
    }

    /**
     * Records the sender uid and message id. A null message is stored as "". Returns null only if
     * building the object throws before it is assigned.
     */
    private JSONObject buildDanmakuJson(DanmakuTagModel danmakuTagModel) {
        JSONObject danmakuJson = null;
        try {
            danmakuJson = new JSONObject();
            danmakuJson.put("sendUid", danmakuTagModel.getSendUid());
            danmakuJson.put("messageId", danmakuTagModel.getMessageId());
            if (danmakuTagModel.getMessage() != null) {
                // Splits on the full-width colon used by chat lines. Example: "name：hi" gives two
                // parts, so message is "hi". "a：b：c" or text without the colon leaves no message
                // key.
                String[] strArr = danmakuTagModel.getMessage().toString().split("：");
                if (strArr.length == 2) {
                    danmakuJson.put("message", strArr[1]);
                }
            } else {
                danmakuJson.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return danmakuJson;
    }

    /**
     * The live-status poll, posted on countdownHandler by handleLiveStatus.
     */
    public final Runnable onlineCountTask = new Runnable() {
        @Override
        public void run() {
            fetchOnlineCount();
        }
    };

    /**
     * Built anew by each startLiveSession. It is null during setup, so the controller paths check
     * it first.
     */
    public LivePusher liveController;

    /**
     * All three constructors run the same initialisation.
     */
    public LiveStreamer(Context context) {
        super(context);
        initLive();
    }

    public LiveStreamer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLive();
    }

    public LiveStreamer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLive();
    }

    /**
     * The order matters: the user info gives the camera key, the views must exist before the
     * player binds the preview and before the touch helper and listeners attach, and the bus is
     * registered before any event can reach the views.
     */
    private void initLive() {
        loadUserInfo();
        registerBus();
        inflateViews();
        initPlayer();
        setupCameraTouch();
        bindListeners();
    }

    private void loadUserInfo() {
        puid = AccountManager.getInstance().getAccount().getPuid();
        userName = AccountManager.getInstance().getAccount().getName();
    }

    /**
     * Adds pinch zoom and tap focus on the preview. Without a streamer at this point, the helper
     * has no camera to drive.
     */
    private void setupCameraTouch() {
        CameraTouchHelper cameraTouchHelper = new CameraTouchHelper();
        if (LivePushManager.getInstance().hasStreamer()) {
            cameraTouchHelper.setCameraCapture(LivePushManager.getInstance().getStreamer().getCameraCapture());
        }
        previewView.setOnTouchListener(cameraTouchHelper);
        cameraTouchHelper.setEnableZoom(true);
        cameraTouchHelper.setEnableTouchFocus(true);
    }

    /**
     * Returns the chat header to its collapsed large-screen state and hides the input.
     */
    private void showLargeChatHeader() {
        chatView.setHeaderStatus(LiveChatView.HeaderStatus.STREAM_LARGE_SCREEN_DEFAULT_HEADER_STATUS);
        chatView.hideInput();
    }

    /**
     * Stores the ids used later by requestStartLive, then enters the setup phase.
     */
    public void startLiveWithInfo(String mainId, String classId, String courseId) {
        this.mainId = mainId;
        this.classId = classId;
        this.courseId = courseId;
        startLive();
    }

    /**
     * Playback starts a session at once in the NORMAL style. A live push enters setup, and the
     * countdown later starts the session.
     */
    public void enterLive(LiveParams liveParams, String stream, boolean isPlayback) throws LiveException {
        // A null liveParams shows a toast. Playback stops there, while a live push falls back to
        // the setup flow, where the countdown creates the live.
        if (liveParams == null) {
            ToastUtils2.showToast(getContext(), R.string.live_params_empty);
            if (isPlayback) {
                return;
            }
        }
        this.liveParams = liveParams;
        this.streamName = stream;
        this.isPlayback = isPlayback;
        if (isPlayback) {
            if (pushListener != null) {
                pushListener.notifyControlsChanged(true, false, false, false);
            }
            startLiveSession(this.liveParams, this.streamName);
        } else {
            startLive();
        }
    }

    /**
     * Starts a session: it clears the setup flag, builds a new controller, resizes for the
     * keyboard and picks NORMAL for playback or LARGE for a push. It then starts the reward data,
     * the status poll, the detail request and, after 500 ms, the watching-count poll.
     */
    private void startLiveSession(final LiveParams liveParams, String streamName) {
        this.liveParams = liveParams;
        this.streamName = streamName;
        reconnecting = false;
        liveController = new LivePusher(getContext(), liveParams);
        LivePushManager.getInstance().setAutoReconnect(false);
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must run before setWindowStyle, because switchToNormal sizes the preview from
        // videoHeight.
        computeVideoSize();
        if (isPlayback) {
            setWindowStyle(WindowStyle.NORMAL);
        } else {
            setWindowStyle(WindowStyle.LARGE);
        }
        sendRewardParam();
        // Starts the live-status poll that handleLiveStatus keeps alive every 5 seconds.
        fetchOnlineCount();
        getLiveDetail();
        // The first watching-count request waits 500 ms; fetchStreamStatus then re-posts itself
        // every 10 seconds.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchStreamStatus();
            }
        }, 500);
    }
}
