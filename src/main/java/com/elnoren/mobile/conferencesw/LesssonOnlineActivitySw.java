/*
 * Runs the online-lesson meeting screen: it reads session parameters from the launching intent,
 * asks for camera, audio and storage permissions, then joins the meeting through the shared
 * LessonOnlineManager, or restores an existing session when opened from a popup. Member changes
 * arrive through UserStatusManager live data and are laid out into pager pages: a main page plus
 * pages of four members each. The top and bottom control bars auto-hide after 10 seconds through a
 * Handler, and that hiding is what full-screen mode means here. Group discussion, chat, screen
 * share, audio routing, network warnings and the rotation sensor are driven by manager callbacks,
 * EventBus events, clicks and a JSON message receiver.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.view.LessonGroupView;
import com.elnoren.mobile.conferencesw.view.MeetMainView;
import com.elnoren.mobile.conferencesw.view.MeetViewPager;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.viewpagerindicator.CirclePageIndicator;

import app.permission.request.PermissionRequester;
import app.permission.request.PermissionResult;
import app.net.http2.DisplayUtils;
import app.base.popup.PopupManager;
import app.lifecycle.BaseActivity;
import app.lifecycle.MessageReceiver;
import app.web.toolbar.StatusBarHelper;
import app.core.task.BackgroundTask;
import app.core.task.TaskCallback;
import e.g.i.e.e.c.TaskExecutor;
import app.log.Logger;
import app.network.Resource2;
import app.util2.CommonUtils2;
import app.util2.OverlayPermission;
import e.g.u.chat.model.GroupWrapper;
import e.g.u.chat.model2.TextHolderP;
import app.video.upload.ChatManager;
import app.video.upload.ClassCourseCache;
import app.video.upload.ConversationManager;
import app.base2.Codes;
import app.gl.capture.UserStatusManager;
import app.gl.capture.VideoTransform;
import app.base.mobile.meeting.event.GroupLeaveEvent;
import app.base.mobile.meeting.event.LeaveButtonEvent;
import app.gl.capture.event.MeetingEndEvent;
import app.base.mobile.meeting.event.MemberCountEvent;
import meet.view.MeetPagerAdapter;
import meet.view.QrCodeDialog;
import app.meeting.api.MeetingRequests;
import app.note.detail2.MeetEndMenu;
import app.group.dynamic.request.NoteLauncher;
import app.media.HeadsetManager;
import app.search.ui.LanguageUtils;
import app.contacts.dao.ContactPersonInfoDao;
import contact.repository.ContactLoader;
import app.util2.ImageLoader2;
import app.net.http2.StatusBarUtil;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity of the meeting. It is registered as a LessonOnlineManager callback in initViews
 * and removed in onDestroy, and it listens to the pager, its adapter and the group dropdown view.
 */
public class LesssonOnlineActivitySw extends BaseActivity implements
        LessonOnlineManager.MeetingCallback, MeetPagerAdapter.PageListener, ViewPager.OnPageChangeListener, LessonGroupView.GroupActionListener {

    /**
     * Handler message codes: MSG_CLEAR_SPEAKING (1008) empties the speaking banner and
     * MSG_HIDE_CONTROLS (1009) enters full screen. Every send of MSG_HIDE_CONTROLS is preceded by
     * removeMessages, so at most one hide is pending at a time.
     */
    public static final int MSG_BASE = 1000;
    public static final int MSG_CLEAR_SPEAKING = MSG_BASE + 8;
    public static final int MSG_HIDE_CONTROLS = MSG_BASE + 9;
    public final String TAG = LesssonOnlineActivitySw.class.getSimpleName();

    /**
     * Set to this in initViews. It is used as the Context by the overlay-permission and sensor
     * code.
     */
    public LesssonOnlineActivitySw activity;

    public PermissionRequester permissionHelper;
    /**
     * requestCodeB is the overlay-permission request and requestCodeC is the member screen. Both
     * are checked in onActivityResult; requestCodeA is not checked there.
     */
    public final int requestCodeA = 1001, requestCodeB = 1002, requestCodeC = 1003;
    public RelativeLayout rootLayout;
    // top
    public RelativeLayout topLayout;
    public RelativeLayout titleLayout;
    public LinearLayout bottomLayout;
    public ImageView orientationIcon;
    public ImageView addNoteIcon;
    public ImageView voiceIcon;
    public ImageView backIcon;
    public ImageView fullscreenIcon;
    public TextView rightButton;
    public TextView groupButton;
    public  TextView  timeText;
    public TextView unreadText;
    // bottom
    public  RelativeLayout memberLayout;
    public  RelativeLayout cameraLayout;
    public  RelativeLayout chatLayout;
    public  RelativeLayout screenShareLayout;
    public  RelativeLayout videoLayout;
    public  RelativeLayout videoBottomLayout;
    public  LinearLayout   micLayout;

    public MicStatusView micView;
    public TextView     micText;
    public TextView     videoText;
    public TextView     videoBottomText;
    public TextView     screenShareText;
    public  TextView     memberCountText;
    public TextView     chatText;
    public TextView     speakerListText;
    public LinearLayout moreContainer;

    public RelativeLayout moreLayout;
    public RelativeLayout closeLayout;
    public RelativeLayout settingLayout;

    public View                 loadingView;
    public TextView             loadingText;
    public MeetViewPager        viewPager;
    public CirclePageIndicator  pageIndicator;
    public LessonGroupView      groupView;
    /**
     * Shared singleton from LessonOnlineManager.getInstance. It is assigned in initViews, which
     * runs before requestPermissions, so initMeeting and the click handlers can rely on it being
     * set.
     */
    public LessonOnlineManager  manager;
    /**
     * Index of the pager page currently shown. Page 0 is the main page; refreshPageMembers unmutes
     * remote video only for members on this page.
     */
    public int                  currentPage;
    /**
     * The same list instance is handed to the adapter with setPages. rebuildPages therefore
     * refills it in place with clear and addAll rather than replacing it, so the adapter keeps
     * reading current data.
     */
    public ArrayList<PageViewData> pages = new ArrayList<>();
    public MeetPagerAdapter pagerAdapter;

    public AudioManager audioManager;
    /**
     * Intent values passed to setMeetingParams. An audioStatus of 1 makes setupMic show the
     * muted-volume state and the mute label.
     */
    public int          audioStatus;
    public int          videoStatus;
    /**
     * True when the activity reopens an already running session. In that case initMeeting restores
     * the UI from UserStatusManager instead of joining, and the speaker switch and mic setup are
     * skipped.
     */
    public boolean      isFromPop = false;
    public MeetEndMenu  shareDialog;
    // full screen
    public boolean fullScreen = false;
    /**
     * Views shown and hidden together when full screen toggles: the top and bottom bars added in
     * initViews.
     */
    public List<View>    hideableViews          = new ArrayList<>();
    public int  statusBarHeight;
    /**
     * Status object of the local user that currently has an observer attached. bindSelfStatus
     * replaces it and first removes the old observers, so button updates are never delivered
     * twice.
     */
    public UserStatusData selfStatus;
    public volatile boolean isSuspended = false;
    public int lastMemberIndex = -1;
    public int lastSpeakerIndex;
    /**
     * Defaults of 500 can be overridden by the intent and later by the meeting info response. They
     * are forwarded to setMeetingParams.
     */
    public int memberLimit = 500;
    public int chosenMemberLimit = 500;
    public String  jobUrl;
    /**
     * Original top padding of the title bar, captured before any change, so that setTitlePadding
     * can restore it in portrait after landscape removes it.
     */
    public int     titlePaddingTop;
    /**
     * Set in onResume and cleared in onPause. onRetryGroup only opens the group chooser while the
     * screen is in the foreground.
     */
    public boolean isResumed = false;
    public String  extraValue;

    /**
     * Connection parameters, first read from the intent. When the RTC video token is missing,
     * requestQrCode(false) fills the tokens and app id from the server response before initMeeting
     * runs.
     */
    public String channel;
    public String rtcVideoToken;
    public String rtcScreenToken;
    public String rtmVideoToken;
    public String rtcAppId;
    public String courseId;
    public String uuid;
    public String classId;
    public String statPointerUrl;
    public String statTalkPointerUrl;
    public String sharePointerUrl;

    /**
     * Shows the unread count of the IM group conversation on the chat button. Example: 150 unread
     * gives "99+", 7 gives "7", and 0 or a missing conversation hides the badge. Nothing changes
     * when no group id is set.
     */
    private void refreshUnreadCount() {
        String groupId = manager.imGroupId;
        if (!TextUtils.isEmpty(groupId)) {
            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(groupId);
            if (emConversation != null) {
                int u = emConversation.getUnreadMsgCount();
                if (u > 0) {
                    String count = u > 99 ? "99+" : String.valueOf(u);
                    unreadText.setText(count);
                    unreadText.setVisibility(View.VISIBLE);
                } else {
                    unreadText.setVisibility(View.GONE);
                }
            } else {
                unreadText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Minimizes the meeting first so the note flow opens over it. The launcher is called with note
     * source 11 and the manager's note source; the other arguments are fixed values.
     */
    private void openNoteSelector() {
        manager.minimize();
        NoteLauncher.fetchNoteAndStartMeeting(this,null,
                              11,manager.getNoteSource(),null,false,true,true,
                true,true,null,
                false,-1,"",null,null,"","","",0,"");
    }

    /**
     * Called by the MSG_HIDE_CONTROLS timer. A pending hide is cancelled first. When no main video
     * is showing it returns at once, so the controls stay visible on member grids.
     */
    private void enterFullScreen() {
        handler.removeMessages(MSG_HIDE_CONTROLS);
        if (!UserStatusManager.getInstance().isMainVideoShowing()) {
            return;
        }
        // Unlike setControlsVisible(true), this also hides the more menu, the note icon and the
        // speaking banner, and sets the window fullscreen flag.
        for (final View v : hideableViews) {
            v.setVisibility(View.GONE);
        }
        moreContainer.setVisibility(View.GONE);
        addNoteIcon.setVisibility(View.GONE);
        setWindowKeepOn(true);
        speakerListText.setVisibility(View.GONE);
        fullScreen = true;
        syncFullScreen();
        updateSwipePager();
        updateOrientationIcon();
    }

    /**
     * Flips the bars. Hiding goes straight to full screen; showing also starts a new 10-second
     * auto-hide timer inside setControlsVisible.
     */
    private void toggleFullScreen() {
        setControlsVisible(!fullScreen);
    }

    /**
     * sync property of full screen for pager.
     */
    private void syncFullScreen() {
        if (pagerAdapter != null) {
            // The adapter may not have created the main view yet, so a null main view is skipped;
            // the next sync will apply the flag.
            MeetMainView mainView = pagerAdapter.getMainView();
            if (mainView != null) {
                mainView.setIsFullScreen(fullScreen);
            }
        }
    }

    /**
     * Opens group chat directly when the cached group wrapper already has an owner. Otherwise it
     * asks the IM server for the group first.
     */
    private void openGroupChat() {
        GroupWrapper wrapper = ChatManager.getGroupWrapper(manager.imGroupId);
        if(wrapper == null||TextUtils.isEmpty(wrapper.getOwner())) {
            checkGroupOwner();
        }
        else {
            openChatActivity();
        }
    }

    /**
     * Fetches the group on a background task and handles the result on this activity's lifecycle.
     * A fetch failure returns null, which leads to the "other class" tip instead of opening chat.
     */
    private void checkGroupOwner() {
        TaskExecutor.getInstance().submit(new BackgroundTask<EMGroup>() {
            @Override
            public EMGroup doInBackground() {
                try {
                    return ChatManager.fetchGroup(manager.imGroupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).observe(this, new TaskCallback<EMGroup>() {
            @Override
            public void onComplete(EMGroup group) {
                if(group != null&&!TextUtils.isEmpty(group.getOwner())) {
                    openChatActivity();
                }
                else {
                    ToastUtils2.showText(LesssonOnlineActivitySw.this,getString(R.string.course_online_other_class_tip));
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Two paths. Coming from a popup, the session already exists, so only the UI is rebuilt from
     * manager and UserStatusManager state. Otherwise the manager is given limits, pointer URLs and
     * meeting parameters, and then joins. The screen orientation flag is reset to 1 in both cases.
     */
    private void initMeeting() {
        LessonOnlineManager.screenOrientation = 1;
        if (isFromPop) {
            // The meeting owner gets the end label and the host control layout (role 2). When
            // group data exists but no group is joined, the owner sees the group panel, while
            // others reload group data and wait for it in observeGroupForLeave.
            if (TextUtils.equals(UserStatusManager.getOwnerPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                rightButton.setText(R.string.ys_end);
                updateLeaveButton(2);
                if (manager.currentGroup == null &&manager.groupData != null) {
                    groupView.updateModeView();
                    groupView.setVisibility(View.VISIBLE);
                }
            } else {
                if (manager.currentGroup == null &&manager.groupData != null) {
                    LessonOnlineManager.getInstance(this).loadGroupData();
                    observeGroupForLeave(manager.groupType);
                }
            }
            updateMemberCount(UserStatusManager.getInstance().getUserStatusList().size());
            final UserStatusData selfUserStatus = UserStatusManager.getInstance().findByUid(
                    UserStatusManager.getInstance().selfUid);
            // A missing self status counts as role 0. Any role above 0 leaves the group button not
            // activated here, so that updateGroupButton, which returns early when the state
            // already matches, goes on to attach the click listener and icon.
            int role = selfUserStatus == null ? 0 : selfUserStatus.getRole();
            if (role > 0) {
                groupButton.setActivated(false);
            } else {
                groupButton.setActivated(true);
            }
            bindSelfStatus(selfUserStatus);
            if (selfUserStatus != null) {
                updateMicButton(selfUserStatus);
                updateVideoButton(selfUserStatus);
                updateGroupButton(selfUserStatus);
            }
            // The screen-share button shows as active when the main (current) user is this
            // device's own RTC uid.
            final UserStatusData currentUser = UserStatusManager.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.mUid == UserStatusManager.getInstance().selfAgoraUid) {
                setScreenShareState(true);
            } else {
                setScreenShareState(false);
            }
        } else {
            // hosterLimit falls back to 10000 when the intent has no value.
            int hosterLimit = 10000;
            hosterLimit = getIntent().getIntExtra("hosterLimit", hosterLimit);
            manager.setHosterLimit(hosterLimit);
            manager.setPointerUrls(statPointerUrl, statTalkPointerUrl, sharePointerUrl, jobUrl);
            manager.setMeetingParams(rtcAppId, rtcVideoToken,rtmVideoToken, rtcScreenToken, channel, courseId, uuid,
                audioStatus, videoStatus,classId,memberLimit,chosenMemberLimit);
            manager.joinMeeting(this);
            updateMemberCount(UserStatusManager.getInstance().getUserStatusList().size());
        }
    }

    /**
     * One-shot observer: after the first group data delivery it removes itself. It fills groupData
     * only when none is set. A duration of 0 or more closes the end menu if it is open and starts
     * the discussion; a negative duration does nothing.
     */
    private void observeGroupData() {
        LessonOnlineManager.getInstance(this).getGroupLiveData().observe(this, new android.arch.lifecycle.Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData lessonGroupData) {
                LessonOnlineManager onlineManager = LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this);
                if(lessonGroupData != null &&onlineManager.groupData == null) {
                    onlineManager.groupData = lessonGroupData;
                }
                long duration = onlineManager.getGroupDuration();
                if(duration >= 0) {
                    if(shareDialog != null&&shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    onlineManager.startGroupDiscussion();
                }
                onlineManager.getGroupLiveData().removeObserver(this);
            }
        });
    }

    /**
     * Returns null when the local user has no status entry yet. toggleVideo uses null to ignore
     * taps before the local video view exists.
     */
    private TextureView getSelfTextureView() {
        UserStatusData data = UserStatusManager.getInstance().findByUid(UserStatusManager.getInstance().selfUid);
        return data == null ? null : data.mView;
    }

    /**
     * Builds the group management page address from the manager's uuid, activity ids and class id,
     * and opens it in the meeting web view.
     */
    private void openGroupManage() {
        String uuid = manager.getUuid();
        String url = String.format("https://k.classroom.example/res/app/meet/group/manageActivity.html?uuid=%s&activityId=%s&meet_activityId=%s&type=all&classId=%s",
                uuid, manager.activityId, manager.meetActivityId,manager.classId);
        openWebPage(url, getString(R.string.course_online_group_manage));
    }

    /**
     * Binds views, wires clicks, creates the pager adapter on the shared pages list, sets up audio
     * routing, registers as manager callback and subscribes to member status changes. It runs in
     * onCreate before requestPermissions, so manager is set before any join.
     */
    private void initViews() {
        activity = this;
        rootLayout = findViewById(R.id.layout_root);

        topLayout = findViewById(R.id.rl_top);
        titleLayout = findViewById(R.id.rl_title);
        // The top bar is padded by the status bar height because onCreate lays the content out
        // behind a transparent status bar.
        titlePaddingTop = titleLayout.getPaddingTop();
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        topLayout.setPadding(0, statusBarHeight, 0, 0);
        setTitlePadding(Configuration.ORIENTATION_PORTRAIT);

        bottomLayout = findViewById(R.id.ll_bottom);
        orientationIcon = findViewById(R.id.iv_oritation);
        addNoteIcon = findViewById(R.id.iv_addNote);
        voiceIcon = findViewById(R.id.iv_voice);
        voiceIcon.setOnClickListener(clickListener);
        backIcon = findViewById(R.id.iv_back);
        groupButton = findViewById(R.id.tv_tile);
        groupButton.setActivated(false);
        timeText = findViewById(R.id.tv_time);

        rightButton = findViewById(R.id.tv_right);
        rightButton.setText(R.string.course_online_leave);

        micView = findViewById(R.id.iv_mic);
        micText = findViewById(R.id.tv_mic);
        micText.setActivated(true);
        cameraLayout = findViewById(R.id.rl_camera);

        moreLayout = findViewById(R.id.rl_more);
        moreLayout.setVisibility(View.GONE);
        moreLayout.setOnClickListener(clickListener);
        closeLayout = findViewById(R.id.rl_close);
        closeLayout.setOnClickListener(clickListener);
        settingLayout = findViewById(R.id.rl_setting);
        settingLayout.setOnClickListener(clickListener);

        moreContainer = findViewById(R.id.ll_more);
        moreContainer.setVisibility(View.GONE);

        cameraLayout.setOnClickListener(clickListener);
        cameraLayout.setVisibility(View.GONE);

        screenShareText = findViewById(R.id.tv_screen_share);
        videoBottomLayout = findViewById(R.id.rl_video_bottom);
        videoBottomLayout.setVisibility(View.VISIBLE);
        videoBottomLayout.setOnClickListener(clickListener);
        videoBottomText = findViewById(R.id.tv_video_bottom);
        videoBottomText.setActivated(true);
        videoText = findViewById(R.id.tv_video);
        videoText = findViewById(R.id.tv_video);
        videoText.setActivated(true);

        memberCountText = findViewById(R.id.tv_member);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        loadingText = loadingView.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.course_online_no_net_notice);
        pageIndicator = findViewById(R.id.vIndicator);
        viewPager = findViewById(R.id.viewPager);
        chatLayout = findViewById(R.id.rl_chat);
        memberLayout = findViewById(R.id.rl_member);
        screenShareLayout = findViewById(R.id.rl_screen_share);
        groupView = findViewById(R.id.groupView);
        groupView.setVisibility(View.GONE);
        groupView.setOnGroupClickListener(this);
        groupView.openCheckBox.setChecked(false);

        updateLeaveVisibility();

        videoLayout = findViewById(R.id.rl_video);
        micLayout = findViewById(R.id.vg_mic);

        chatLayout.setOnClickListener(clickListener);
        memberLayout.setOnClickListener(clickListener);
        screenShareLayout.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        micLayout.setOnClickListener(clickListener);

        hideableViews.add(topLayout);
        hideableViews.add(bottomLayout);

        pagerAdapter = new MeetPagerAdapter(this);
        pagerAdapter.setListener(this);
        pagerAdapter.setPages(pages);
        viewPager.setAdapter(pagerAdapter);
        // Single taps on the pager first collapse an open group dropdown in mode 1, consuming
        // nothing further. Otherwise they toggle full screen, unless the main user is this device
        // (or none) and the bars are visible, in which case the tap is ignored.
        viewPager.setViewTouchListener(new MeetViewPager.ViewTouchListener() {
            @Override
            public boolean onSingleTap() {
                if(groupView.getVisibility() ==View.VISIBLE&&
                       groupView.getMode() ==1) {
                    groupView.setVisibility(View.GONE);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_lesson_group_down_arrow,0);
                    return false;
                }
                // get view
                boolean dispatch = shouldDispatchToChildren();
                if (!dispatch && !fullScreen) {
                    return false;
                }
                // toggle full screen
                toggleFullScreen();
                return dispatch;
            }

            @Override
            public boolean shouldDispatchToChildren() {
                UserStatusData currentUser = UserStatusManager.getInstance().getCurrentUser();
                // Taps go to child views only when a main user exists and it is someone else.
                // Example: with no main user, or the local user shown as main, this returns false.
                return !(currentUser == null || UserStatusManager.getInstance().selfAgoraUid == currentUser.mUid);
            }
        });
        // Keeps one page on each side alive, so neighbouring video views are not rebuilt on every
        // swipe.
        viewPager.setOffscreenPageLimit(1);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
        chatText = findViewById(R.id.tv_chat);
        speakerListText = findViewById(R.id.tv_speeker_list);
        speakerListText.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) speakerListText.getLayoutParams()).topMargin += statusBarHeight;
        fullscreenIcon = findViewById(R.id.iv_fullscreen);
        fullscreenIcon.setVisibility(View.GONE);

        backIcon.setOnClickListener(clickListener);
        rightButton.setOnClickListener(  clickListener);
        addNoteIcon.setOnClickListener(  clickListener);
        fullscreenIcon.setOnClickListener(clickListener);
        orientationIcon.setOnClickListener(clickListener);

        unreadText = findViewById(R.id.tv_unread);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        manager = LessonOnlineManager.getInstance(this);
        // A fresh join routes audio to the loudspeaker; a popup session keeps its current route.
        // initAudioRoute then corrects the icon for a connected headset.
        if (!isFromPop) {
            switchToSpeaker();
        }
        setupMic();
        initAudioRoute();
        // 设置课程会话回调
        manager.addCallback(this);
        // Each member list update binds the self status once, rebuilds the pages, and starts the
        // rotation sensor only while someone other than this device is the main user.
        UserStatusManager.getInstance().getStatusLiveData().observe(this,
                new Observer<List<UserStatusData>>() {
                    @Override
                    public void onChanged(@Nullable List<UserStatusData> userStatusData) {
                        if(selfStatus == null) {
                            UserStatusData userData = UserStatusManager.getInstance().getSelfUserStatus();
                            bindSelfStatus(userData);
                        }
                        // In landscape with no main user left, setOrientation requests portrait
                        // and the sensor stops. The method returns before rebuilding, and the
                        // rebuild then happens in onConfigurationChanged.
                        if(LessonOnlineManager.screenOrientation == Configuration.ORIENTATION_LANDSCAPE&&
                           UserStatusManager.getInstance().getCurrentUser() == null) {
                            setOrientation();
                            unregisterSensor();
                            return;
                        }
                        if(UserStatusManager.getInstance().getCurrentUser() != null) {
                            if(!UserStatusManager.isSelf(UserStatusManager.getInstance().getCurrentUser().mUid)) {
                                registerSensor();
                            }
                        }
                        else {
                            unregisterSensor();
                        }
                        rebuildPages(userStatusData);
                    }
                });
    }

    /**
     * A connected headset shows the headset icon and disables the route toggle; otherwise the icon
     * follows the speakerphone state.
     */
    private void initAudioRoute() {
        if (HeadsetManager.refreshConnected()) {
            onHeadsetMode();
        } else {
            onSpeakerStateChanged();
        }
    }

    /**
     * micView is marked with source 1 in both cases. A popup session returns early because its mic
     * state comes later from the self status observer.
     */
    private void setupMic() {
        micView.setFrom(1);
        if (isFromPop) {
            return;
        }
        if (audioStatus == 1) {
            micView.setVolume(0);
            micText.setText(R.string.course_online_mute_voice);
        } else {
            micView.setVolume(-1);
            micText.setText(R.string.course_online_unmute_voice);
        }
    }

    /**
     * Requests the three permissions and waits until all three results have arrived. With all
     * granted, it initializes directly when a video token is present or the session is from a
     * popup; otherwise it first fetches meeting info that carries the tokens. If any is denied, a
     * toast is shown for each denied permission and the activity finishes.
     */
    private void requestPermissions() {
        this.permissionHelper = new PermissionRequester(this);
        final List<PermissionResult> results = new ArrayList<>(3);
        this.permissionHelper.requestEach("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(result -> {
                    results.add(result);
                    if (results.size() == 3) {
                        if (results.get(0).granted && results.get(1).granted &&
                                results.get(2).granted) {
                            // When tokens were passed in, requestQrCode(true) still runs if no
                            // chat id is known, to load QR code, owner and group data without
                            // touching the tokens.
                            if (!TextUtils.isEmpty(rtcVideoToken) ||
                                isFromPop) {
                                initMeeting();
                                if(!isFromPop&&TextUtils.isEmpty(manager.chatId)) {
                                    requestQrCode(true);
                                }
                            } else {
                                requestQrCode(false);
                            }
                        } else {
                            boolean denied = !results.get(0).granted;
                            if ("android.permission.CAMERA".equals(results.get(0).name)
                                    & denied)
                                ToastUtils2.showTextRes(this,R.string.public_permission_camera);
                            if (!results.get(1).granted & "android.permission.RECORD_AUDIO".equals(results.get(1).name)  )
                                ToastUtils2.showTextRes(this,R.string.public_permission_record_audio);
                            denied = !results.get(2).granted;
                            if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(results.get(2).name)  &
                                    denied ) {
                                ToastUtils2.showTextRes(this,
                                        R.string.public_permission_external_storage_failed);
                            }
                            finish();
                        }
                    }
                });
    }

    /**
     * Leaves the meeting through the manager before finishing, so the call ends even though the
     * activity goes away.
     */
    private void quitMeetingNow() {
        manager.leaveMeeting();
        finish();
    }

    /**
     * Logs in to the IM service when needed, and opens group chat only after a successful login.
     */
    private void ensureImConnected() {
        if(!ChatManager.getInstance(this).isLoggedIn()) {
            ChatManager.getInstance(this).loginWithCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    openGroupChat();
                }

                @Override
                public void onError(int code, String message) {
                    ToastUtils2.showText(LesssonOnlineActivitySw.this,"互动连接失败！");
                }

                @Override
                public void onProgress(int progress, String status) {
                    ToastUtils2.showText(LesssonOnlineActivitySw.this,"");
                }
            });
        }
        else {
            openGroupChat();
        }
    }

    /**
     * Uses the course chat screen when the manager flag is set, passing course info and a reorder
     * flag so an existing chat screen is brought forward; otherwise it uses the plain group chat
     * screen.
     */
    private void openChatActivity() {
        Intent intent = new Intent();
        String imGroupName = manager.imGroupId;
        if (LessonOnlineManager.useCourseChat) {
            ChatCourseInfo chatCourseInfo = buildChatCourseInfo(imGroupName);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            intent.putExtra("imGroupName", imGroupName);
            intent.putExtra(Codes.EXTRA_FROM, Codes.CODE_12);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CourseChatActivity.startFromIntent(this, intent);
        } else {
            ChattingActivity.openGroupChat(this, imGroupName);
        }
    }

    /**
     * Toggles between portrait and landscape based on the static orientation that
     * onConfigurationChanged records, not on the value currently requested.
     */
    private void setOrientation() {
        if (LessonOnlineManager.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Builds the group choosing page address from uuid, activity id and class id and opens it with
     * the group talk title.
     */
    private void openGroupChoose() {
        String uuid = manager.getUuid();
        String url = String.format("https://k.classroom.example/res/app/meet/group/chooseGroup.html?uuid=%s&activityId=%s&classId=%s",
                uuid, manager.activityId,manager.classId);
        openWebPage(url, getString(R.string.course_online_group_talk));
    }

    /**
     * Turns the loudspeaker off if it is on, tells the manager the route changed, and shows the
     * earpiece icon. The icon's activated state is what the voice click handler reads next time.
     */
    public void switchToEarpiece() {
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        manager.onAudioRouteChanged();
        voiceIcon.setImageResource(R.drawable.ic_conferencesw_speeker_ear);
        voiceIcon.setActivated(false);
    }

    /**
     * Looks up the accelerometer once. registerSensor and unregisterSensor do nothing when the
     * device has none.
     */
    public void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * The end menu is created once and reused; its listener is replaced on each show. Registering
     * it with PopupManager follows showing it.
     */
    private void showMeetPopup() {
        if (shareDialog == null) {
            shareDialog = new MeetEndMenu(this);
        }
        shareDialog.setListener(new MeetEndMenu.MeetEndMenuListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onLeave() {
                // Inside a group, leave only exits the group and restores the class title and QR
                // icon on the group button; only outside a group does it leave the whole meeting.
                if(manager.currentGroup != null) {
                    manager.leaveGroup();
                    groupView.setVisibility(View.VISIBLE);
                    groupView.setMode(0);
                    groupButton.setText(R.string.course_online_elnoren_class);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
                    groupButton.setCompoundDrawablePadding(DisplayUtils.dpToPx(LesssonOnlineActivitySw.this,5.0F));
                    return;
                }
                manager.leaveMeeting();
                finish();
            }

            @Override
            public void onEnd() {
                manager.endMeeting();
                finish();
            }

            @Override
            public void onEndGroup() {
                // Ending a group needs group data; without it the tap has no effect.
                if (manager.groupData != null) {
                    manager.endGroup();
                    groupView.setMode(0);
                    groupView.setVisibility(View.GONE);
                    groupButton.setText(R.string.course_online_elnoren_class);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode, 0, 0, 0);
                    groupButton.setCompoundDrawablePadding(DisplayUtils.dpToPx(LesssonOnlineActivitySw.this, 5.0F));
                }
            }
        });
        shareDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(shareDialog);
    }

    /**
     * Ignored while the group panel is open in mode 0. The button's activated state decides
     * between start and stop; a start is dropped when the manager reports sharing is blocked, and
     * a stop also asks the manager to refresh video state.
     */
    public void toggleScreenShare() {
        if (groupView.getVisibility() == View.VISIBLE &&groupView.getMode() == 0) {
            return;
        }
        if (!screenShareText.isActivated()) {
            if (LessonOnlineManager.getInstance(this).isScreenShareBlocked()) {
                return;
            }
            manager.startScreenShare();
        } else {
            manager.stopScreenShare();
            manager.updateVideoState(true);
        }
    }

    /**
     * Ignored while no members are known or the local video view does not exist. When the local
     * user has status 1, the camera is opened through openLocalVideo; otherwise muteLocalVideo is
     * called with true, because status 1 is known to be absent at that point.
     */
    public void toggleVideo() {
        if (UserStatusManager.getInstance().getUserStatusList().size() == 0) {
            return;
        }
        if (getSelfTextureView() == null) {
            return;
        }
        final UserStatusData data = UserStatusManager.getInstance().findByUid(UserStatusManager.getInstance().selfUid);
        if (data != null) {
            if(data.containStatus(1)) {
                manager.openLocalVideo(this);
                return;
            }
            manager.muteLocalVideo(!data.containStatus(1));
        }
    }

    /**
     * Mirror of switchToEarpiece: turns the loudspeaker on, notifies the manager and marks the
     * icon activated.
     */
    public void switchToSpeaker() {
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        manager.onAudioRouteChanged();
        voiceIcon.setImageResource(R.drawable.ic_conferencesw_speeker);
        voiceIcon.setActivated(true);
    }

    /**
     * Shows the QR code dialog when code and image URL are both known. Otherwise it fetches
     * meeting info (keeping tokens), and the user must tap again once the fetch completes.
     */
    private void checkGroupEntry() {
        if (TextUtils.isEmpty(manager.qrCode) || TextUtils.isEmpty(manager.qrCodeUrl)) {
            requestQrCode(true);
        } else {
            final QrCodeDialog dialog = new QrCodeDialog(this);
            dialog.showQrCode(manager.qrCodeUrl, manager.qrCode);
            dialog.setAttachment(manager.attachment);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Non-cancelable confirmation; confirming leaves the meeting and finishes.
     */
    private void showLeaveDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText(getString(R.string.course_online_sure_to_leave));
        dialog.setCancelable(false);
        dialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton(R.string.course_online_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                quitMeetingNow();
            }
        }).show();
    }

    private void refreshControls() {
        updateOrientationIcon();
        updateSwipePager();
    }

    /**
     * The page dots are hidden without an adapter, in full screen, or with one page or fewer.
     * Example: a main page plus one member page shows them.
     */
    private void updateSwipePager() {
        if (pagerAdapter == null) {
            pageIndicator.setVisibility(View.GONE);
        } else if (fullScreen || (pagerAdapter != null && pagerAdapter.getCount() <= 1)) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The rotate icon is always visible once landscape is requested. In portrait it shows only on
     * page 0 while a main video is showing, and never in full screen.
     */
    private void updateOrientationIcon() {
        if (!fullScreen) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                orientationIcon.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() != 0) {
                orientationIcon.setVisibility(View.GONE);
            } else if (UserStatusManager.getInstance().isMainVideoShowing()) {
                orientationIcon.setVisibility(View.VISIBLE);
            } else {
                orientationIcon.setVisibility(View.GONE);
            }
        } else {
            orientationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only member pages matter, so page 0 (the main view) is skipped. Remote video is unmuted for
     * members on the visible page and muted on every other page, so only on-screen videos are
     * received.
     */
    private void refreshPageMembers() {
        if (pages == null || pages.size() <= 1) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (i == 0) {
                continue;
            }
            PageViewData data = pages.get(i);
            if (data == null) {
                continue;
            }
            for (UserStatusData user : data) {
                if (i == currentPage) {
                    muteVideo(user, false);
                } else {
                    muteVideo(user, true);
                }
            }
        }
    }

    @Override
    public void onPagesChanged(List<PageViewData> pages) {
        Logger.info("LessonOnlineManager", "------onAdapterDataChanged---------");
        refreshControls();
        // After a data change with a main video, the bars hide in 10 seconds. Without one, hidden
        // bars are brought back, since full screen needs a main video.
        if (UserStatusManager.getInstance().isMainVideoShowing()) {
            if (!fullScreen) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 10 * 1000);
            }
        } else {
            if (fullScreen) {
                setControlsVisible(false);
            }
        }
    }

    @Override
    public void onCloseRequested() {
        toggleScreenShare();
    }

    /**
     * Only acts while the screen is in the foreground.
     */
    @Override
    public void onRetryGroup() {
        if (isResumed) {
            openGroupChoose();
        }
    }

    /**
     * Main-thread handler for the two delayed UI messages declared above.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    enterFullScreen();
                    break;
                case MSG_CLEAR_SPEAKING:
                    speakerListText.setText("");
                    speakerListText.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Builds the speaking banner from RTC volume reports on the UI thread. It is skipped once the
     * activity is destroyed.
     */
    private void reportVolume(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, final int
            totalVolume) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isDestroyed(LesssonOnlineActivitySw.this)) {
                    return;
                }
                String names = "";
                if (speakers != null && speakers.length > 0) {
                    for (int i = 0; i < speakers.length; i++) {
                        IRtcEngineEventHandler.AudioVolumeInfo speaker = speakers[i];
                        // Uids in the offset range are skipped.
                        if(UserStatusManager.isOffsetUid(speaker.uid)) {
                            continue;
                        }
                        // uid 0 and the own uid both count as the local user, who is left out of
                        // the banner while the self status has status 2.
                        if ((speaker.uid == 0 || speaker.uid == UserStatusManager.getInstance().selfUid)) {
                            UserStatusData userStatusData = UserStatusManager.getInstance().getSelfUserStatus();
                            if(userStatusData != null) {
                                if(userStatusData.containStatus(2)) {
                                    continue;
                                }
                            }
                        }
                        String uid = "" + speaker.uid;
                        Logger.info("LesssonOnlineActivitySw", "" + uid + "-------volume=======" + speaker.volume);
                        // A speaker counts only with a uid longer than one digit and volume above
                        // 20. Example: uid 12345 at volume 35 is listed, while volume 15 is not.
                        if (uid.length() > 1 && speaker.volume > 20) {
                            if (!TextUtils.isEmpty(uid)) {
                                // A contact missing locally is listed by its raw uid for now;
                                // showContactName later swaps in the display name once it loads.
                                ContactPersonInfo contactPersonInfo = fetchContact(uid);
                                if (contactPersonInfo == null) {
                                    contactPersonInfo = new ContactPersonInfo();
                                    contactPersonInfo.setUid(uid);
                                    showContactName(uid);
                                }
                                names += contactPersonInfo.getShowName();
                                names += ",";
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(names)) {
                    // Drops the trailing comma. Example: "A,B," becomes "A,B".
                    names = names.substring(0, names.length() - 1);
                }
                if (!TextUtils.isEmpty(names)) {
                    // New speakers cancel a pending clear. The banner shows only on page 0 outside
                    // full screen, while the text is kept for onPageSelected to show later.
                    handler.removeMessages(MSG_CLEAR_SPEAKING);
                    speakerListText.setText(getString(R.string.course_online_speeking) + names);
                    if (currentPage == 0 && !fullScreen) {
                        speakerListText.setVisibility(View.VISIBLE);
                    } else {
                        speakerListText.setVisibility(View.GONE);
                    }
                } else {
                    // With nobody speaking, the banner clears 2 seconds later, so short pauses do
                    // not make it flicker.
                    handler.sendEmptyMessageDelayed(MSG_CLEAR_SPEAKING, 2000);
                }
            }
        });

    }

    /**
     * Despite the name, this toggles the window fullscreen flag, which hides the status bar in
     * full screen.
     */
    public void setWindowKeepOn(Boolean enabled) {
        if (enabled) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Members with status 1 are left alone. The call is written both to the manager log and to the
     * logger before the remote video is muted or unmuted.
     */
    public void muteVideo(UserStatusData currentUser, boolean mute) {
        if (currentUser != null) {
            if(currentUser.containStatus(1)) {
                return;
            }
            LessonOnlineManager.writeLog("------muteVideo---------mute===" + mute + "----uid===" + currentUser.mUid);
            Logger.info("LessonOnlineManager", "------muteVideo---------mute===" + mute + "----uid===" + currentUser.mUid);
            LessonOnlineManager.getInstance(this).muteRemoteVideo(currentUser.mUid, mute);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored for users with role 0 or less while VideoTransform.scaleX is 0, the same
        // condition under which updateLeaveVisibility hides the back and leave buttons.
        if (UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid())<=0&&VideoTransform.scaleX == 0) {
            return;
        }
        handleBackOrExit();
    }

    /**
     * Leaving keeps the meeting running in a floating window: with overlay permission the meeting
     * is minimized and the screen finishes. Without it, permission is requested and
     * onActivityResult checks again.
     */
    private void handleBackOrExit() {
        if (OverlayPermission.canDrawOverlays(activity)) {
            manager.minimize();
            finish();
        } else {
            OverlayPermission.requestOverlayPermission(activity,requestCodeB);
        }
    }

    /**
     * Uses the saved app language when one is stored, so strings follow the in-app choice rather
     * than the system locale.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        boolean saved = CommonUtils2.isNotBlank(LanguageUtils.getSavedLocale(newBase).toString());
        super.attachBaseContext(saved ? LanguageUtils.wrapContext(newBase) : newBase);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    // The meeting owner gets the end menu with leave, end and end-group choices;
                    // others get a plain leave confirmation.
                    if (TextUtils.equals(UserStatusManager.getOwnerPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                        showMeetPopup();
                    } else {
                        showLeaveDialog();
                    }
                    break;
                case R.id.iv_addNote:
                    openNoteSelector();
                    break;
                case R.id.iv_voice:
                    if (voiceIcon.isActivated()) {
                        switchToEarpiece();
                    } else {
                        switchToSpeaker();
                    }
                    break;
                case R.id.rl_camera:
                    if (manager != null) {
                        manager.switchCamera();
                    }
                    break;
                case R.id.rl_chat:
                    // Without a chat id the meeting info is fetched first, and chat does not open
                    // on this tap.
                    if(TextUtils.isEmpty(manager.chatId)) {
                        requestQrCode(true);
                        return;
                    }
                    ensureImConnected();
                    break;
                case R.id.tv_tile:
                    // The title button toggles the group dropdown in mode 1: a tap on an open
                    // dropdown collapses it, and otherwise it opens when group data exists and the
                    // data is reloaded. In any other case it shows the QR code entry.
                    if(groupView.getMode() == 1&&groupView.getVisibility() == View.VISIBLE) {
                        groupView.setVisibility(View.GONE);
                        groupButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_lesson_group_down_arrow,0);
                        return;
                    }
                    if(groupView.getMode() == 1&&LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getGroupLiveData().getValue() != null) {
                        groupView.updateModeView();
                        groupView.setVisibility(View.VISIBLE);
                        groupButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_lesson_group_up_arrow,0);
                        LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).loadGroupData();
                        return;
                    }
                    checkGroupEntry();
                    break;
                case R.id.rl_screen_share:
                    toggleScreenShare();
                    break;
                case R.id.rl_member:
                    // Opens the member list; a result with group activity data comes back through
                    // onActivityResult under requestCodeC.
                    Intent intent = new Intent(LesssonOnlineActivitySw.this, LessonMemberSwActivity.class);
                    intent.putExtra("currentPage", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, requestCodeC);
                    break;
                case R.id.rl_video_bottom:
                case R.id.rl_video:
                    toggleVideo();
                    break;
                case R.id.vg_mic:
                    // An activated mic label calls setMicMuted(true), and a label that is not
                    // activated calls setMicMuted(false); updateMicButton keeps that state in step
                    // with the self status.
                    if(micText.isActivated()) {
                        setMicMuted(true);
                    }
                    else {
                        setMicMuted(false);
                    }
                    break;
                case R.id.iv_oritation:
                    onRefreshRequested();
                    break;
                case R.id.rl_more:
                    moreContainer.setVisibility(moreContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;
                case R.id.rl_close:
                    moreContainer.setVisibility(View.GONE);
                    break;
                case R.id.rl_setting:
                    // The settings page needs a meeting uuid; with none the tap does nothing.
                    if (!TextUtils.isEmpty(LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getUuid())) {
                        String url = String.format("https://k.classroom.example/app/meetSet/index?uuid=%s",
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).getUuid());
                        openWebPage(url, null);
                    }
                    break;
            }
        }
    };

    /**
     * Local contact lookup by puid. Any error is printed and treated as not found.
     */
    public ContactPersonInfo fetchContact(String uid) {
        try {
            return ContactPersonInfoDao.getInstance(this).findByPuid(uid);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EMLog.i(TAG,"onActivityResult: " + requestCode + ", result code: " + resultCode);
        // Return from the overlay settings: minimize and finish if permission is now granted,
        // otherwise show a toast and stay. The check needs API 23, where Settings.canDrawOverlays
        // exists.
        if (requestCode == requestCodeB && Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(activity)) {
                manager.minimize();
                finish();
            } else {
                Toast.makeText(activity, getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == requestCodeC && resultCode == RESULT_OK && data != null) {
            // The member screen may hand back a group activity. The manager records it and the
            // group panel opens.
            String uuid = data.getStringExtra("meet_uuid");
            String classId = data.getStringExtra("meet_classId");
            String activityId = data.getStringExtra("activityId");
            String meetActivityId = data.getStringExtra("meet_activityId");
            int type = data.getIntExtra("type",-1);
            String theme = data.getStringExtra("theme");
            LessonOnlineManager.getInstance(this).setGroupActivity(uuid,classId,activityId,meetActivityId,type,theme);
            groupView.updateModeView();
            groupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the pager pages from the member list: page 0 holds the main user (or nothing),
     * followed in portrait by pages of four members; landscape has only page 0. The work is done
     * on a copy, so the caller's list is never changed.
     */
    private void rebuildPages(List<UserStatusData> usersData) {
        List<PageViewData> newPages = new ArrayList<>();

        List<UserStatusData> usersDataCopy = new ArrayList<>(usersData);
        // Walks backwards so removals do not shift the indexes still to be visited. Null members
        // and members with status 1 are dropped.
        for (int i = usersDataCopy.size() - 1; i >= 0; i--) {
            UserStatusData data = usersDataCopy.get(i);
            if (data == null || data.containStatus(1)) {
                usersDataCopy.remove(i);
            }
        }
        // Sorting is attempted up to five times. If every attempt throws, the rebuild is abandoned
        // and the current pages stay.
        boolean sorted = false;
        for (int i = 0; i < 5; i++) {
            try {
                Collections.sort(usersDataCopy, memberComparator);
                sorted = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!sorted) return;
        UserStatusData currentUser = UserStatusManager.getInstance().getCurrentUser();
        PageViewData mainPage = new PageViewData();
        newPages.add(mainPage);
        if (currentUser != null) {
            mainPage.add(0, currentUser);
        }
        if (LessonOnlineManager.screenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            // Example: 9 members give member pages of 4, 4 and 1, for 4 pages including the main
            // page.
            for (int i = 0; i < usersDataCopy.size(); i = i + 4) {
                PageViewData page = new PageViewData();
                newPages.add(page);
                for (int j = 0; j < 4; j++) {
                    if (i + j < usersDataCopy.size()) {
                        page.add(usersDataCopy.get(i + j));
                    }
                }
            }
        }

        // Unchanged layouts return here, so repeated status updates do not reset the adapter or
        // the mute states.
        if (!isPagesChanged(newPages)) return;
        boolean needSwipe = false;
        int oldCnt = pages.size();
        pages.clear();
        pages.addAll(newPages);
        // In portrait with no main user, page 0 is empty. When member pages first appear while
        // page 0 is shown, the pager jumps to page 1.
        if(LessonOnlineManager.screenOrientation == Configuration.ORIENTATION_PORTRAIT &&
           UserStatusManager.getInstance().getCurrentUser() == null) {
            if (pages.size() > 1 && oldCnt <= 1 && currentPage == 0) {
                currentPage = 1;
                needSwipe = true;
            }
        }
        // Mutes run before the adapter refresh, so off-screen members stop receiving video when
        // the new pages are drawn.
        refreshPageMembers();
        pagerAdapter.notifyDataSetChanged();
        pageIndicator.notifyDataSetChanged();
        if (needSwipe) {
            viewPager.setCurrentItem(currentPage, true);
        }
    }

    /**
     * Pages differ when counts differ, when either side has a null page, or when any page reports
     * a user change through isChangeUser.
     */
    private boolean isPagesChanged(List<PageViewData> newPages) {
        if (newPages == null) return true;
        if (pages.size() != newPages.size()) return true;
        for (int i = 0; i < pages.size(); i++) {
            PageViewData oldDatas = pages.get(i);
            PageViewData newDatas = newPages.get(i);
            if (oldDatas == null || newDatas == null) return true;
            if (oldDatas.isChangeUser(newDatas)) return true;
        }
        return false;
    }

    /**
     * The activity handles rotation itself. It records the orientation in the static flag, adjusts
     * the icon and title padding, then builds a new adapter, because landscape drops the member
     * pages. Controls are shown and their 10-second hide timer restarts.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtils.applySavedLocale(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LessonOnlineManager.screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
            orientationIcon.setImageResource(R.drawable.icon_meet_oritation_change_land);
            setTitlePadding(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            orientationIcon.setImageResource(R.drawable.icon_meet_oritation_change);
            LessonOnlineManager.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
            setTitlePadding(Configuration.ORIENTATION_PORTRAIT);
        }
        pagerAdapter = new MeetPagerAdapter(this);
        pagerAdapter.setListener(this);
        // Pages are rebuilt before the new adapter gets the list, so the adapter starts from the
        // layout for the new orientation.
        rebuildPages(UserStatusManager.getInstance().getUserStatusList());
        pagerAdapter.setPages(pages);
        viewPager.setAdapter(pagerAdapter);
        setControlsVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.from(this).setEnabled(false);
        setContentView(R.layout.activity_lesson_online_sw);
        addMessageReceiver(messageReceiver);
        // Lets the meeting show over the lock screen, wake the screen and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);

        channel = getIntent().getStringExtra("channel");
        rtcVideoToken = getIntent().getStringExtra("rtc_video_token");
        rtcScreenToken = getIntent().getStringExtra("rtc_screen_token");
        rtmVideoToken = getIntent().getStringExtra("rtm_video_token");
        statPointerUrl = getIntent().getStringExtra("statPointerURL");
        statTalkPointerUrl = getIntent().getStringExtra("statTalkPointerURL");
        sharePointerUrl = getIntent().getStringExtra("sharePointerURL");
        rtcAppId = getIntent().getStringExtra("rtc_appid");
        courseId = getIntent().getStringExtra("courseid");
        classId = getIntent().getStringExtra("classId");
        uuid = getIntent().getStringExtra("uuid");
        isFromPop = getIntent().getBooleanExtra("fromPop", false);
        audioStatus = getIntent().getIntExtra("audioStatus", 0);
        videoStatus = getIntent().getIntExtra("videoStatus", 0);
        memberLimit = getIntent().getIntExtra("compareMemLimit",500);
        chosenMemberLimit = getIntent().getIntExtra("compareChosenMemLimit",500);
        jobUrl = getIntent().getStringExtra("jobUrl");
        extraValue = getIntent().getStringExtra("ext");

        // The sensor must exist before initViews, whose status observer may register it; initViews
        // must set manager before requestPermissions can start the join.
        initSensor();
        initViews();
        requestPermissions();
        // Paired with the unregister in onDestroy; receives leave-button, meeting-end, group-leave
        // and unread events.
        EventBus.getDefault().register(this);
    }

    /**
     * Handles messages with code 14720 whose "value" holds JSON from web pages. Parse errors are
     * printed and ignored.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void onMessage(Activity activity, int what, Bundle param) {
            if (what == 14720 && param != null) {
                try {
                    final String msg = param.getString("value");
                    if (StringUtils3.isEmpty(msg)) {
                        return;
                    }
                    JSONObject obj = new JSONObject(msg);
                    final String typeFlag = obj.optString("typeflag");
                    if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMSEND_MESSAGE", typeFlag)) {
                        String info = obj.optString("info");
                        JSONObject infoObj = new JSONObject(info);
                        int agoraRtmSendType = infoObj.optInt("agoraRtmSendType", 0);
                        String agoraRtmMessage = infoObj.optString("agoraRtmMessage");
                        String puid = infoObj.optString("puid");
                        // Send type 0 goes to the whole channel, 1 to the peer given by puid
                        // (which must parse as an int), and 2 to the group; an empty message is
                        // never sent.
                        if (agoraRtmSendType == 0) {
                            if (!StringUtils3.isEmpty(agoraRtmMessage)) {
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).sendChannelMessage(agoraRtmMessage);
                            }
                        } else if (agoraRtmSendType == 1) {
                            if (!StringUtils3.isEmpty(agoraRtmMessage) && !StringUtils3.isEmpty(puid)) {
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).sendPeerMessage(Integer.parseInt(puid), agoraRtmMessage);
                            }
                        } else if (agoraRtmSendType == 2) {
                            if (!StringUtils3.isEmpty(agoraRtmMessage)) {
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).sendGroupMessage(agoraRtmMessage);
                            }
                        }
                    } else if (StringUtils3.isEqual("CXWEB_DATA_AGORARTMGROUP_TALK", typeFlag)) {
                        String info = obj.optString("info");
                        JSONObject infoObj = new JSONObject(info);
                        // A groupToPeer payload with action 1 records the group activity and waits
                        // for its data to start the discussion; action 2 leaves the group. Without
                        // that payload, a groupManagerDiscussToPeer payload only reloads the group
                        // data.
                        JSONObject groupToPeer = infoObj.optJSONObject("groupToPeer");
                        if(groupToPeer != null) {
                            int action = groupToPeer.optInt("action");
                            int activityGroupType = groupToPeer.optInt("activityGroupType", 2);
                            String activityTitle = groupToPeer.optString("activityTitle");
                            long activityId = groupToPeer.optLong("activityId");
                            long groupId = groupToPeer.optLong("groupId");
                            long targetGroupId = groupToPeer.optLong("targetGroupId");
                            String name = groupToPeer.optString("name");
                            if (action == 1) {
                                String uuid = manager.getUuid();
                                String classId = manager.classId;
                                String meetActivityId = manager.meetActivityId;
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this)
                                        .setGroupActivity(uuid, classId, activityId + "", meetActivityId + "", activityGroupType, activityTitle);
                                observeGroupData();
                            } else if (action == 2) {
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).leaveGroup();
                            }
                        }
                        else {
                            JSONObject groupManagerDiscussToPeer = infoObj.optJSONObject("groupManagerDiscussToPeer");
                            if(groupManagerDiscussToPeer != null) {
                                int action = groupManagerDiscussToPeer.optInt("action");
                                String activityTitle = groupManagerDiscussToPeer.optString("activityTitle");
                                long activityId = groupManagerDiscussToPeer.optLong("activityId");
                                long groupId = groupManagerDiscussToPeer.optLong("groupId");
                                LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this).loadGroupData();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetLeaveButton(LeaveButtonEvent event) {
        updateLeaveVisibility();

    }

    /**
     * Users with a role above 0 always see back and leave. Others see them only while
     * VideoTransform.scaleX is 1.
     */
    public void updateLeaveVisibility() {
        int role = UserStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid());
        if(role >0) {
            backIcon.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }
        else {
            if(VideoTransform.scaleX == 1) {
                backIcon.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
            }
            else {
                backIcon.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);

            }
        }
    }

    /**
     * A host (role above 0) outside any group gets the more menu in place of the bottom video
     * button; in any other case the bottom video button returns and the more panel closes.
     */
    private void updateLeaveButton(int role) {
        if(role > 0 &&LessonOnlineManager.getInstance(this).currentGroup == null) {
            moreLayout.setVisibility(View.VISIBLE);
            videoBottomLayout.setVisibility(View.GONE);
        }
        else {
            moreLayout.setVisibility(View.GONE);
            videoBottomLayout.setVisibility(View.VISIBLE);
            moreContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Landscape drops the title's top padding; portrait restores the value captured in initViews.
     * Bottom padding is kept as it is.
     */
    private void setTitlePadding(int orientation) {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setPadding(0, 0, 0, titleLayout.getPaddingBottom());
        }
        else {
            titleLayout.setPadding(0, titlePaddingTop, 0, titleLayout.getPaddingBottom());
        }
    }

    /**
     * One-shot group data observer used after joining a meeting that already has a group activity.
     * The owner sees the group panel. Others, once the duration is 0 or more, join directly for
     * type 0; for type 2 they join if the duration is positive and otherwise open the chooser.
     */
    private void observeGroupForLeave(int type) {
        LessonOnlineManager.getInstance(this).getGroupLiveData().observe(this, new android.arch.lifecycle.Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData lessonGroupData) {
                LessonOnlineManager onlineManager = LessonOnlineManager.getInstance(LesssonOnlineActivitySw.this);
                if(lessonGroupData != null &&onlineManager.groupData == null) {
                    onlineManager.groupData = lessonGroupData;
                }
                if(TextUtils.equals(UserStatusManager.getOwnerPuid(),AccountManager.getInstance().getAccount().getPuid())) {
                    groupView.updateModeView();
                    groupView.setVisibility(View.VISIBLE);
                }
                else {
                    long duration = onlineManager.getGroupDuration();
                    if(duration >= 0) {
                        if(shareDialog != null&&shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                        if(type==0) {
                            onlineManager.joinGroupDiscussion();
                        }
                        else if(type == 2){
                            if(duration > 0) {
                                onlineManager.joinGroupDiscussion();
                            }
                            else {
                                openGroupChoose();
                            }
                        }
                    }
                }
                // Removing itself keeps later data updates from auto-joining again.
                onlineManager.getGroupLiveData().removeObserver(this);
            }
        });
    }

    @Override
    public void onClaimed() {
    }

    /**
     * Tracks the visible page. The speaking banner is shown only on page 0 when it has text and
     * the bars are visible, then the icon and the video mutes are refreshed.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (currentPage == 0) {
            if (!TextUtils.isEmpty(speakerListText.getText()) && !fullScreen) {
                speakerListText.setVisibility(View.VISIBLE);
            } else {
                speakerListText.setVisibility(View.GONE);
            }
        } else {
            speakerListText.setVisibility(View.GONE);
        }
        updateOrientationIcon();
        refreshPageMembers();
    }

    /**
     * Dismisses the end menu so its window does not outlive the activity, and stops manager and
     * EventBus callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        manager.removeCallback(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMeetingEnd(MeetingEndEvent event) {
        finish();
    }

    /**
     * After leaving a group, the unread badge and the host layout are refreshed for the class
     * chat, and the manager updates video state.
     */
    @Subscribe
    public void onMeetingLeaveGroup(GroupLeaveEvent event) {
        refreshUnreadCount();
        final UserStatusData selfUserStatus = UserStatusManager.getInstance().getSelfUserStatus();
        int role = selfUserStatus == null ? 0 : selfUserStatus.getRole();
        updateLeaveButton(role);
        LessonOnlineManager.getInstance(this).updateVideoState(true);
    }

    /**
     * Runs 100 ms later on the main thread, and only when the event's text equals the meeting's IM
     * group id.
     */
    @Subscribe
    public void onMeetingMsgUnread(TextHolderP holder) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.equals(holder.getText(), manager.imGroupId)) {
                    refreshUnreadCount();
                }
            }
        }, 100);

    }

    @Override
    public void onMemberCountUpdated(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMemberCount(count);
            }
        });
    }

    /**
     * Example: 0 shows the plain label, 37 shows "(37)", and 800 shows "(500+)".
     */
    private void updateMemberCount(int count) {
        if (count <= 0) {
            memberCountText.setText(getString(R.string.course_online_member));
        } else {
            if (count > 500) {
                memberCountText.setText(getString(R.string.course_online_member) + "(500" + "+" + ")");
            } else {
                memberCountText.setText(getString(R.string.course_online_member) + "(" + count + ")");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        // The foreground flag is cleared and the rotation sensor stops while the screen is not
        // visible.
        isResumed = false;
        super.onPause();
        unregisterSensor();
    }

    @Override
    public void onResume() {
        isResumed = true;
        manager.refreshState();
        refreshUnreadCount();

        super.onResume();
        // The sensor restarts only when a main user exists and it is not this device, matching the
        // status observer's rule.
        if(UserStatusManager.getInstance().getCurrentUser() != null) {
            if(!UserStatusManager.isSelf(UserStatusManager.getInstance().getCurrentUser().mUid)) {
                registerSensor();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        manager.refreshState();
    }

    @Override
    public void onSwipeToCloseBefore() {
        onBackPressed();
    }

    /**
     * The parameter true hides the bars and enters full screen, and false shows them. Showing also
     * restarts the 10-second auto-hide; hiding closes the more panel. The speaking banner is
     * hidden in both cases.
     */
    private void setControlsVisible(boolean hidden) {
        handler.removeMessages(MSG_HIDE_CONTROLS);
        for (final View v : hideableViews) {
            v.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        if (hidden) {
            moreContainer.setVisibility(View.GONE);
        }
        addNoteIcon.setVisibility(hidden ? View.GONE : View.VISIBLE);
        setWindowKeepOn(hidden);
        speakerListText.setVisibility(View.GONE);
        fullScreen = hidden;
        if (!hidden) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 10 * 1000);
        }
        syncFullScreen();
        updateSwipePager();
        updateOrientationIcon();
    }

    @Override
    public void onRefreshRequested() {
        setOrientation();
    }

    /**
     * Fetches meeting info and applies it: owner, limits, pointer URLs, leave rules, chat group,
     * share page, group activity and QR data. With needRtcToken false it also reads the RTC tokens
     * and starts initMeeting. Errors and non-1 results are ignored.
     */
    private void requestQrCode(final boolean needRtcToken) {
        MeetingRequests.fetchMeeting(this, manager.getUuid(), manager.classId, channel, extraValue, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> listResource) {
                if (listResource.isSuccessful()) {
                    TData<String> data = listResource.data;
                    if (data != null && data.getResult() == 1) {
                        String jsonResult = data.getData();
                        if (!TextUtils.isEmpty(jsonResult)) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonResult);
                                String puid = jsonObject.optString("puid");
                                String url = jsonObject.optString("qrcode_url");
                                String qrcode = jsonObject.optString("qrcode");
                                // The server uuid replaces the intent value and is used for the
                                // group activity below.
                                uuid = jsonObject.optString("uuid");
                                int hbTime = jsonObject.optInt("statInterval",60);
                                int talkTime = jsonObject.optInt("statTalkInterval",10
                                );
                                int suspendedHbTime = jsonObject.optInt("sharePointerInterval",5);
                                int supportedQuestion = jsonObject.optInt("", 0);
                                int hosterLimit = jsonObject.optInt("hosterLimit", 10000);
                                memberLimit = jsonObject.optInt("compareMemLimit",500);
                                chosenMemberLimit = jsonObject.optInt("compareChosenMemLimit",500);
                                statPointerUrl = jsonObject.optString("statPointerURL");
                                statTalkPointerUrl = jsonObject.optString("statTalkPointerURL");
                                sharePointerUrl = jsonObject.optString("sharePointerURL");
                                manager.setHosterLimit(hosterLimit);
                                //设置分享刷新间隔
                                manager.setSharePointerInterval(suspendedHbTime);
                                // The owner puid is stored globally; the leave, back and end
                                // controls compare against it.
                                UserStatusManager.setOwnerPuid(puid);

                                if (TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid())) {
                                    rightButton.setText(R.string.ys_end);
                                    updateLeaveButton(2);
                                }
                                JSONObject classObj = jsonObject.optJSONObject("meetClass");
                                String groupId = null;
                                String className = null;
                                if (classObj != null) {
                                    groupId = classObj.optString("chatId");
                                    classId = classObj.optString("classId");
                                    className = classObj.optString("className");
                                    courseId = classObj.optString("courseId");
                                }

                                // Meeting options go to VideoTransform, and the back and leave
                                // buttons are refreshed right away, since their visibility depends
                                // on it.
                                JSONObject optionConfig = jsonObject.optJSONObject("meetExtend");
                                if (optionConfig != null) {
                                    int isAllowToLeave = optionConfig.optInt("isAllowToLeave");
                                    int isAllowUnmuteSelf = optionConfig.optInt("isAllowUnmuteSelf");
                                    int isLockMeet = optionConfig.optInt("isLockMeet");
                                    int isMuteAll = optionConfig.optInt("isMuteAll");
                                    VideoTransform.setTransform(isAllowToLeave,isAllowUnmuteSelf,isLockMeet,isMuteAll);
                                    updateLeaveVisibility();
                                }

                                if (!TextUtils.isEmpty(groupId)) {
                                    manager.setChatGroupId(groupId);
                                }

                                // A share page is built only when a resource URL is present;
                                // otherwise null is passed on to setMeetingInfo.
                                AttWebPage attWebPage = null;
                                JSONObject forwardCon = jsonObject.optJSONObject("forwardCon");
                                if (forwardCon != null) {
                                    String resTitle = forwardCon.optString("resTitle");
                                    String resContent = forwardCon.optString("resContent");
                                    String resUrl = forwardCon.optString("resUrl");
                                    String resLogo = forwardCon.optString("resLogo");
                                    int showContent = forwardCon.optInt("showContent");
                                    String cataid = forwardCon.optString("cataid");

                                    if(!TextUtils.isEmpty(resUrl)) {
                                        attWebPage = new AttWebPage();
                                        attWebPage.setShowContent(showContent);
                                        attWebPage.setLogo(resLogo);
                                        attWebPage.setUrl(resUrl);
                                        attWebPage.setTitle(resTitle);
                                        attWebPage.setContent(resContent);
                                        SourceConfig config = new SourceConfig();
                                        config.setCataid(cataid);
                                        attWebPage.setSourceConfig(config);
                                    }
                                }

                                if (!needRtcToken) {
                                    String tokens = jsonObject.optString("tokens");
                                    if (!TextUtils.isEmpty(tokens)) {
                                        JSONObject tokenObj = new JSONObject(tokens);
                                        rtcVideoToken = tokenObj.optString("rtc_video_token");
                                        rtcScreenToken = tokenObj.optString("rtc_screen_token");
                                        rtmVideoToken = tokenObj.optString("rtm_video_token");
                                        rtcAppId = tokenObj.optString("rtc_appid");
                                    }
                                    // Without a video token after parsing, the meeting is not
                                    // joined.
                                    if(!TextUtils.isEmpty(rtcVideoToken)) {
                                        manager.setPointerUrls(
                                                        statPointerUrl,statTalkPointerUrl,
                                                sharePointerUrl,jobUrl);
                                        initMeeting();
                                    }
                                }
                                // An active group activity is recorded, and its data is awaited to
                                // decide between joining and choosing a group.
                                JSONObject groupInfo = jsonObject.optJSONObject("groupInfo");
                                if (groupInfo != null) {
                                    long activityId = groupInfo.optLong("activityId");
                                    String title = groupInfo.optString("activityTitle");
                                    long meet_activityId = groupInfo.optLong("meet_activityId");
                                    int type = groupInfo.optInt("activityGroupType");
                                    manager.setGroupActivity(uuid, classId, activityId + "", meet_activityId + "", type, title);
                                    observeGroupForLeave(type);
                                }
                                // QR code, class, chat group, share page and report intervals are
                                // stored last; the host flag follows whether the owner puid is the
                                // current account.
                                manager.setMeetingInfo(url, qrcode, classId, groupId, className, attWebPage, hbTime, talkTime,
                                        supportedQuestion);
                                manager.setHost(TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    private void openWebPage(String url, String title) {
        if (!StringUtils3.isHttpUrl(url) && !StringUtils3.isHttpsUrl(url)) {
            url = "http://" + url;
        }
        Intent intent = new Intent(this, MeetingWebViewActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Returns early when the button already shows the requested state; otherwise it swaps the icon
     * and label.
     */
    private void setScreenShareState(boolean sharing) {
        if (sharing == screenShareText.isActivated()) {
            return;
        }
        screenShareText.setActivated(sharing);
        if (sharing) {
            screenShareText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
            screenShareText.setText(getString(R.string.course_online_screen_share_now));
        } else {
            screenShareText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            screenShareText.setText(getString(R.string.course_online_screen_share));
        }
    }

    /**
     * Passes the negation of muted to the manager, with false as the second argument.
     */
    private void setMicMuted(boolean muted) {
        manager.muteLocalAudio(!muted, false);
    }

    /**
     * Course info comes from the class cache, then from the conversation's group wrapper, and
     * finally from a new object filled with the manager's chat, class and course ids.
     */
    private ChatCourseInfo buildChatCourseInfo(String imGroupName) {
        ChatCourseInfo info = ClassCourseCache.getInstance(this).getChatCourseInfo(imGroupName);
        GroupWrapper wrapper = ChatManager.getGroupWrapper(imGroupName);
        if (info == null) {
            info = ConversationManager.getInstance(this).buildChatCourseInfo(wrapper);
        }
        if (info == null) {
            info = new ChatCourseInfo();
            info.setChatid(imGroupName);
            info.setClassid(manager.classId);
            info.setClazzName(manager.className);
            info.setCourseid(manager.courseId);
        }
        return info;
    }

    // replaces a speaker's puid in the speaking list with the display name once it is loaded
    private void showContactName(String uid) {
        ContactLoader.getInstance(this).queryPersonInfo(uid, new ContactLoader.PersonCallback() {
            @Override
            public void onFound(ContactPersonInfo info) {
                if (ImageLoader2.isDestroyed(LesssonOnlineActivitySw.this)) {
                    return;
                }
                if (info != null) {
                    String text = speakerListText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        // For a comma-separated list, the puid is replaced in the middle, at the
                        // end, or at the start; a single entry is replaced when the whole text
                        // equals the puid.
                        if (text.contains(",")) {
                            if (text.contains("," + info.getPuid() + ",")) {
                                text = text.replace("," + info.getPuid() + ",", "," + info.getShowName() + ",");
                            } else if (text.endsWith("," + info.getPuid())) {
                                text = text.substring(0, text.length() - ("," + info.getPuid()).length())
                                        .concat("," + info.getShowName());
                            } else if (text.startsWith(info.getPuid() + ",")) {
                                text = text.replaceFirst(info.getPuid() + ",", info.getShowName() + ",");
                            }
                            speakerListText.setText(text);
                        } else if (TextUtils.equals(info.getPuid(), text)) {
                            String showName = info.getShowName();
                            speakerListText.setText(showName);
                        }
                    }
                }
            }

            @Override
            public void onNotFound() {
            }
        });
    }

    /**
     * Status 2 puts the mic button in its activated, unmute-label state and unchecks the group
     * panel toggle; otherwise the reverse. Each branch returns early when the button already
     * matches, so repeated updates cost nothing.
     */
    private void updateMicButton(UserStatusData data) {
        if(data.containStatus(2)) {
            if(micText.isActivated()) {
                return;
            }
            groupView.openCheckBox.setChecked(false);
            micText.setActivated(true);
            micText.setText(getString(R.string.course_online_unmute_voice));

        }
        else {
            if(!micText.isActivated()) {
                return;
            }
            groupView.openCheckBox.setChecked(true);
            micText.setActivated(false);
            micText.setText(getString(R.string.course_online_mute_voice));

        }
    }

    /**
     * The group panel's toggle drives the same mute call as the mic button.
     */
    @Override
    public void onToggleOpen() {
        if(groupView.openCheckBox.isChecked()) {
            setMicMuted(true);
        }
        else {
            setMicMuted(false);
        }
    }

    /**
     * Role above 0 makes the title act as the group button with a QR icon; otherwise its click
     * handler and icon are removed. The activated state records which setup is applied, so each
     * setup runs only on a change.
     */
    private void updateGroupButton(UserStatusData data) {
        int role = data == null ? 0 : data.getRole();
        if(role > 0) {
            if(groupButton.isActivated()) {
                return;
            }
            updateLeaveButton(role);
            groupButton.setOnClickListener(clickListener);
            groupButton.setActivated(true);
            groupButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_meeting_qrcode,0,0,0);
            groupButton.setCompoundDrawablePadding(DisplayUtils.dpToPx(this,5.0F));
        }

        else {
            if(!groupButton.isActivated()) {
                return;
            }
            updateLeaveButton(role);
            groupButton.setOnClickListener(null);
            groupButton.setActivated(false);
            groupButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            groupButton.setCompoundDrawablePadding(0);
        }
    }

    /**
     * Status 1 shows the "open video" label and closed icon on both video buttons and hides camera
     * switching; otherwise both show "close video" and the camera switch appears.
     */
    private void updateVideoButton(UserStatusData data) {
        if(data.containStatus(1)) {
            if(videoText.isActivated()) {
                return;
            }
            videoText.setActivated(true);
            videoBottomText.setActivated(true);
            cameraLayout.setVisibility(View.GONE);
            videoText.setText(getString(R.string.course_online_open_video));
            videoText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_conference_video_closed,0,0);
            videoBottomText.setText(getString(R.string.course_online_open_video));
            videoBottomText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_conference_video_closed,0,0);

        }
        else {
            if(!videoText.isActivated()) {
                return;
            }
            cameraLayout.setVisibility(View.VISIBLE);
            videoText.setActivated(false);
            //已经开启视频
            videoText.setText(getString(R.string.course_online_close_video));
            videoText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_conference_video,0,0);
            videoBottomText.setActivated(false);
            videoBottomText.setText(getString(R.string.course_online_close_video));
            videoBottomText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_conference_video,0,0);

        }
    }

    /**
     * Null statuses are ignored. Each self status change updates the mic, video and group buttons
     * together.
     */
    private void bindSelfStatus(UserStatusData statusData) {
        if(statusData != null) {
            if(selfStatus != null) {
                selfStatus.getLiveDataStatus().removeObservers(this);
            }
            selfStatus = statusData;
            micView.setNomalStaus(true);
            micView.setUserId(selfStatus.getUid());
            micView.setClickable(false);
            micView.setFrom(1);
            selfStatus.getLiveDataStatus().observe(this,
                                                   new android.arch.lifecycle.Observer<UserStatusData>() {
                                                       @Override
                                                       public void onChanged(@Nullable UserStatusData statusData) {
                                                           updateMicButton(statusData);
                                                           updateVideoButton(statusData);
                                                           updateGroupButton(statusData);
                                                       }
                                                   });
        }

    }

    /**
     * Runs on the UI thread because the manager may call from elsewhere. It syncs the audio state,
     * re-enables the toggle, and picks the icon from the actual speakerphone state.
     */
    @Override
    public void onSpeakerStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isDestroyed(LesssonOnlineActivitySw.this)) {
                    return;
                }
                manager.syncAudioState();
                voiceIcon.setClickable(true);
                if (audioManager.isSpeakerphoneOn()) {
                    voiceIcon.setImageResource(R.drawable.ic_conferencesw_speeker);
                    voiceIcon.setActivated(true);
                } else {
                    voiceIcon.setImageResource(R.drawable.ic_conferencesw_speeker_ear);
                    voiceIcon.setActivated(false);
                }
            }
        });

    }

    @Override
    public void onTitleClick(int position) {
        // Position 0 opens group management; any other position opens the QR entry.
        if(position == 0) {
            openGroupManage();
        }
        else {
            checkGroupEntry();
        }
    }

    @Override
    public void onGroupClick() {
        openGroupManage();
    }

    /**
     * Choosing a group collapses the panel into dropdown mode 1, shows the group name, joins
     * through the manager and switches to the non-host bottom layout.
     */
    @Override
    public void onGroupSelected(LessonGroup group) {
        groupView.setVisibility(View.GONE);
        groupView.setMode(1);
        groupButton.setText(group.getGroupName());
        groupButton.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_lesson_group_down_arrow,0);
        manager.selectGroup(group.getGroupId());
        updateLeaveButton(0);
        refreshUnreadCount();

    }

    @Override
    public void onScreenShareOff() {
        setScreenShareState(false);
    }

    /**
     * Sets the share button active, then leaves through the minimize-or-overlay flow.
     */
    @Override
    public void onMeetingEndedByHost() {
        setScreenShareState(true);
        handleBackOrExit();
    }

    /**
     * The headset icon replaces the route toggle, and taps are disabled while a headset is
     * connected.
     */
    @Override
    public void onHeadsetMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isDestroyed(LesssonOnlineActivitySw.this)) {
                    return;
                }
                manager.syncAudioState();
                voiceIcon.setImageResource(R.drawable.ic_headset);
                voiceIcon.setClickable(false);
            }
        });
    }

    /**
     * Uplink POOR shows a weak-network toast, BAD shows the loading overlay, and any other uplink
     * value hides it. Downlink POOR shows a screen-share warning instead.
     */
    @Override
    public void onNetworkQuality(int quality, boolean uplink) {
        if (uplink) {
            if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long now = System.currentTimeMillis();
                        // Both toasts share lastWeakNoticeTime, so at most one weak-network toast
                        // appears per 20 seconds.
                        if (now - lastWeakNoticeTime < 20 * 1000) {
                            return;
                        }
                        if (ImageLoader2.isDestroyed(LesssonOnlineActivitySw.this)) {
                            return;
                        }
                        lastWeakNoticeTime = System.currentTimeMillis();
                        ToastUtils2.show(LesssonOnlineActivitySw.this,R.string.course_online_weak_net_notice);
                    }
                });
            } else if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_BAD.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (quality == LessonOnlineManager.NetWorkQuality.QUALITY_POOR.ordinal()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long now = System.currentTimeMillis();
                        if (now - lastWeakNoticeTime < 20 * 1000) {
                            return;
                        }
                        if (ImageLoader2.isDestroyed(LesssonOnlineActivitySw.this)) {
                            return;
                        }
                        lastWeakNoticeTime = System.currentTimeMillis();
                        ToastUtils2.show(LesssonOnlineActivitySw.this, getString(R.string.course_online_screen_share_on_weak_net));
                    }
                });
            }
        }
    }

    @Override
    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        reportVolume(speakers, totalVolume);
    }

    public long lastWeakNoticeTime = 0;

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Last accepted accelerometer sample and its time, used to detect a sharp shake between
     * samples at least one second apart.
     */
    public long lastSensorTime = 0;
    public float lastX = 0;
    public float lastY = 0;
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Uses SENSOR_DELAY_NORMAL; samples are thinned further in the listener.
     */
    public void registerSensor(){
        if (sensor != null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
               long time = System.currentTimeMillis();
                // Samples less than 1000 ms after the last accepted one are dropped.
                if((time- lastSensorTime) <1000)return;
                lastSensorTime = time;
                float[] values = event.values;
                float x = values[0]; // x轴方向的重力加速度，向右为正
                float y = values[1]; // y轴方向的重力加速度，向前为正
                String s = "" + x +""+y;
                float dstY = Math.abs(y - lastY);
                float dstX = Math.abs(x-lastX);
                s+="---dstY==="+dstY+"----dstX==="+dstX;
                // A jump of more than 8 on the x or y axis between two accepted samples releases
                // the forced orientation, so the system follows the device. Both previous values
                // must be nonzero, which skips the first sample. Example: y going from 9.5 to 0.8
                // is a change of 8.7, which triggers it.
                if(Math.abs(lastX) > 0&&Math.abs(lastY) > 0&&(dstY > 8|| dstX > 8)
                        && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                lastX = x;
                lastY = y;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Safe to call repeatedly and without an accelerometer, since it checks the sensor first.
     */
    public void unregisterSensor(){
        if (sensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Rebroadcasts the member count as an EventBus event from the UI thread.
     */
    @Override
    public void postMemberCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MemberCountEvent(count));
            }
        });
    }

    @Override
    public void setTimeText(String format) {
        timeText.setText(format);
    }

    /**
     * Orders the local user first, then higher roles, then the later change time of status 1
     * first. Example: two role-0 members with change times 500 and 900 sort as 900, 500.
     */
    public Comparator<UserStatusData> memberComparator = new Comparator<UserStatusData>() {
        @Override
        public int compare(UserStatusData o1, UserStatusData o2) {
            if (o1.getUid() == UserStatusManager.getInstance().selfUid) return -1;
            if (o2.getUid() == UserStatusManager.getInstance().selfUid) return 1;
            if(o2.getRole() !=o1.getRole()) {
                return o2.getRole()-o1.getRole();
            }
            long oc1 = o1.getStatusChangeTime(1,false);
            long oc2 = o2.getStatusChangeTime(1,false);
            return Long.compare(oc2, oc1);
        }
    };
}
