/*
 * Runs an online lesson screen on top of a meeting SDK, from startup checks through joining, live
 * status updates and teardown. Startup follows a fixed chain: onCreate reads the room and login
 * values from the intent and registers conferenceListener with the shared ConferenceManager. It
 * then asks for permissions, and once all three are granted it logs in to the SDK. After a
 * successful login it starts the elapsed-time display and dials the room. From then on, SDK
 * callbacks and button clicks change the shared state flags and the controls, whose activated
 * state doubles as the current mic and speaker mode. Leaving, whether by button, confirmation
 * dialog, failed call or destruction, stops the timer and hangs up through the same manager.
 */
package com.elnoren.mobile.conferenceys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMemberActivity;
import com.elnoren.mobile.conferencehx.MemberViewGroup;
import com.elnoren.mobile.conferenceys.views.LessonRootView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.util.EMLog;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.superrtc.mediamanager.ScreenCaptureManager;

import app.permission.request.PermissionRequester;
import app.permission.request.PermissionResult;
import app.contacts.select.AddMemberFragment;
import app.contacts.dao.ContactPersonInfoDao;
import app.base2.Codes;
import e.g.u.conference.ConferenceListener;
import e.g.u.conference.ConferenceManager;
import app.search.ui.BaseChatActivity;
import app.widget.ToastUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 直播界面
 */
public class LesssonOnlineActivityYS extends BaseChatActivity {

    public final String tag = LesssonOnlineActivityYS.class.getSimpleName();

    /**
     * Shared manager taken from getInstance. It receives the video root view, room id and listener
     * in onCreate, and both leaveMeeting and onDestroy hang up through it.
     */
    public ConferenceManager meetingHelper;

    public LessonRootView surfaceView;

    /**
     * Kept as a field so the permission requests started in checkPermissions stay tied to this
     * activity.
     */
    public PermissionRequester permissionRequester;
    /**
     * Request code for the member picker opened by openMemberSelector and matched in
     * onActivityResult.
     */
    public final int REQUEST_ADD_MEMBER = 1001;
    /**
     * Request code that onActivityResult checks before anything else, whatever the result code.
     */
    public final int REQUEST_OVERLAY = 1002;

    public ImageView backButton;
    public TextView titleText;
    public TextView timeText;
    public TextView rightText;
    public TextView voiceText;
    public TextView screenShareText;
    public TextView speakerText;
    public TextView membersText;
    public TextView speakerListText;
    public TextView screenShareUserText;
    public ImageView fullscreenButton;
    public TextView noScreenText;
    public ImageButton inviteButton;

    /**
     * Read from the "isManagerUser" extra, defaulting to false. It is passed both to
     * ConferenceManager.setMeetingActive and to dialMeeting.
     */
    public boolean isManager;
    public boolean isCreator = false;
    public AudioManager audioManager;
    public String userName = "";
    public String inviteCode = "";
    public String groupId = null;

    public boolean meetingStarted = false;
    /**
     * Set only after dialMeeting is called. onDestroy hangs up only while it is true, and
     * leaveMeeting clears it first so the hang-up is not sent twice.
     */
    public boolean meetingJoined = false;
    public boolean speakerOn = false;
    public boolean voiceEnabled = true;

    /**
     * Created in initViews, which runs inside onCreate. That means onDestroy can always stop it,
     * even when permissions or login failed.
     */
    public ElapsedTimer timer;

    /**
     * Set to this in initViews and used as the Context in onActivityResult.
     */
    public LesssonOnlineActivityYS activity;


    public String roomId = "";
    public String meetingUid = "";
    public String inviteCodeValue = "";
    public String meetingPwd = "";
    public String transmitUrl = "";

    /**
     * Second-to-last step of startup, called from the login success callback; an empty or null
     * roomId closes the screen instead of dialing.
     */
    private void joinRoom() {
        if (TextUtils.isEmpty(roomId)){
            Toast.makeText(this, "RoomID不能为空", Toast.LENGTH_SHORT).show();
            this.finish();
        }else{
            // Dials with the manager flag taken from the intent; no join result is awaited here,
            // and failures come back through onCallState.
            ConferenceManager.getInstance(this).dialMeeting(roomId,isManager);
            meetingJoined = true;
        }
    }

    public View screenShareStopButton;
    public View screenShareLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_online);
        // These flags keep the display on and let the lesson screen appear over the lock screen
        // and wake the device, so an ongoing lesson is not hidden by a screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // All five room and login strings come from intent extras and may be null when an extra is
        // missing. roomId and the two login values are checked for emptiness before use.
        roomId = getIntent().getStringExtra("meetingRoomId");
        meetingUid = getIntent().getStringExtra("meetingUid");
        meetingPwd = getIntent().getStringExtra("meetingPwd");
        inviteCodeValue = getIntent().getStringExtra("mInviteCode");
        transmitUrl = getIntent().getStringExtra("transmitUrl");
        isManager = getIntent().getBooleanExtra("isManagerUser",false);

        // Must run before the manager setup because it assigns surfaceView, which setRootView
        // receives next.
        initViews();

        meetingHelper = ConferenceManager.getInstance(getApplicationContext());
        meetingHelper.setRootView(surfaceView);
        meetingHelper.setMeetingId(roomId);

        // These static setters are called before permissions are requested, so the values are in
        // place before the room is dialed. transmitUrl goes to setLectureNum and inviteCodeValue
        // goes to setMeetingPassword as they stand.
        ConferenceManager.setLectureNum(transmitUrl);
        ConferenceManager.setMeetingPassword(inviteCodeValue);
        ConferenceManager.setMeetingActive(isManager);
        // Registered before any join so that call-state and member callbacks from the dial are not
        // missed; onDestroy removes it.
        meetingHelper.addListener(conferenceListener); //会议监听设置

        // Last step of onCreate; everything after this happens asynchronously in the permission
        // callback.
        checkPermissions();
    }

    /**
     * Finds every control, wires most of them to clickListener and hides the video, screen-share
     * and extra labels until callbacks show them. It also sets up the audio route, the group
     * extras and the timer.
     */
    private void initViews() {
        activity = this;

        inviteButton = (ImageButton) findViewById(R.id.btn_invite);
        inviteButton.setOnClickListener(clickListener);

        surfaceView = (LessonRootView) findViewById(R.id.rl_surface);
        surfaceView.setVisibility(View.GONE);
        screenShareLayout = findViewById(R.id.ll_screen_share);
        screenShareLayout.setVisibility(View.GONE);

        screenShareStopButton = findViewById(R.id.rl_screen_share_stop);
        screenShareStopButton.setOnClickListener(clickListener);

        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_tile);
        timeText = (TextView) findViewById(R.id.tv_time);
        rightText = (TextView) findViewById(R.id.tv_right);
        voiceText = (TextView) findViewById(R.id.tv_voice);
        screenShareText = (TextView) findViewById(R.id.tv_screen_share);
        speakerText = (TextView) findViewById(R.id.tv_speeker);
        membersText = (TextView) findViewById(R.id.tv_members);
        speakerListText = (TextView) findViewById(R.id.tv_speeker_list);
        speakerListText.setVisibility(View.GONE);
        screenShareUserText = (TextView)findViewById(R.id.tv_screenshare_person);
        screenShareUserText.setVisibility(View.GONE);
        fullscreenButton = (ImageView) findViewById(R.id.iv_fullscreen);
        fullscreenButton.setVisibility(View.GONE);
        noScreenText = (TextView) findViewById(R.id.tv_no_screen);

        backButton.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        voiceText.setOnClickListener(clickListener);
        screenShareText.setOnClickListener(clickListener);
        speakerText.setOnClickListener(clickListener);
        membersText.setOnClickListener(clickListener);

        fullscreenButton.setOnClickListener(clickListener);

        voiceText.setOnClickListener(clickListener);

        // Must be assigned before the switchToSpeaker call below, which dereferences it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The mic button starts activated, which clickListener reads as "mic on", so the first tap
        // mutes.
        voiceText.setActivated(true);
        voiceText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_voice, 0, 0);
        voiceText.setTextColor(getResources().getColor(R.color.white));

        // Every lesson starts on the loudspeaker, with the speaker button activated.
        switchToSpeaker();

        groupId = getIntent().getStringExtra("group_id");
        isCreator = getIntent().getBooleanExtra("is_creator",false);

        timer = new ElapsedTimer();

    }

    /**
     * requestEach delivers one result per permission. The callback collects them and decides only
     * once all three have arrived, so a partial set never starts the meeting.
     */
    private void checkPermissions() {
        permissionRequester = new PermissionRequester(this);
        final List<PermissionResult> list = new ArrayList<>(3);
        permissionRequester.requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionResult -> {
                    list.add(permissionResult);
                    if (list.size() == 3) {
                        // The grant check reads the results by position. Starting the meeting
                        // needs camera, audio recording and storage all granted.
                        if (list.get(0).granted && list.get(1).granted && list.get(2).granted) {
                            initMeeting(meetingUid,meetingPwd);
                        } else {
                            // Each denied permission shows its own toast, so two denials give two
                            // toasts. The screen then closes.
                            if (!list.get(0).granted & Manifest.permission.CAMERA.equals(list.get(0).name)) {
                                ToastUtils2.showToastRes(LesssonOnlineActivityYS.this, R.string.public_permission_camera);
                            }
                            if (!list.get(1).granted & Manifest.permission.RECORD_AUDIO.equals(list.get(1).name)) {
                                ToastUtils2.showToastRes(LesssonOnlineActivityYS.this, R.string.public_permission_record_audio);
                            }
                            if (!list.get(2).granted & Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(list.get(2).name)) {
                                ToastUtils2.showToastRes(LesssonOnlineActivityYS.this, R.string.public_permission_external_storage_failed);
                            }
                            finish();
                        }
                    }
                });
    }

    // 初始化直播
    private void initMeeting(final String userName, final String password) {
        // Both checks read the fields, not the parameters. checkPermissions passes those same
        // fields in, so the two agree on that path.
        if (TextUtils.isEmpty(meetingUid) || TextUtils.isEmpty(meetingPwd)) {
            Toast.makeText(LesssonOnlineActivityYS.this, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Debug mode and the fixed root host on port 443 are set before init so that the login
        // below uses them.
        RKCloud.setDebugMode(true);
        RKCloud.setRootHost("meeting-cx.calvodor.com", 443);
        // Logs in with the given name and password. A failure closes the screen without a message,
        // whatever the reason code.
        RKCloud.init(getApplicationContext(), userName, password, new InitCallBack() {
            @Override
            public void onFail(int reason) {
                finish();
            }

            @Override
            public void onSuccess() {
                RKCloudLog.w(tag, "初始化成功。");

                // The meeting module is initialised after login and before joinRoom, which dials
                // through it. The timer starts at the same moment, so the clock shows time since
                // login succeeded rather than since the room answered.
                RKCloudMeeting.init();

                timer.startTimer();

                joinRoom();

            }
        });
    }

    private void setTimeText(String text) {
        timeText.setText(text);
    }

    /**
     * Sends the mute request only. The mic button is not changed here; it follows the mute state
     * reported back in onMemberStateChanged for the local user.
     */
    private void muteAudio(boolean mute) {
        if (mute){
            RKCloudMeeting.rkCloudMeetingManager.mute(roomId, true, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO, RKCloud.getUserName());
        } else {
            RKCloudMeeting.rkCloudMeetingManager.mute(roomId, false, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO, RKCloud.getUserName());
        }
    }

    /**
     * The activated state set here is what the mic click handler reads. Enabled means white text
     * and the normal icon; disabled means the limit icon and red text.
     */
    private void updateVoiceButton(boolean enabled) {
        if (enabled) {
            voiceText.setActivated(true);
            voiceText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_voice, 0, 0);
            voiceText.setTextColor(getResources().getColor(R.color.white));
        } else {
            voiceText.setActivated(false);
            voiceText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_voice_limit, 0, 0);
            voiceText.setTextColor(0xffff4a40);
        }

    }

    /**
     * Toggles between the screen-share panel and the "no screen" placeholder, and swaps the button
     * between its stop-sharing and start-sharing looks. It is driven only by screen-share events
     * about the local user.
     */
    private void updateScreenShareButton(boolean enabled) {
        screenShareText.setActivated(enabled);

        if (enabled) {
            screenShareLayout.setVisibility(View.VISIBLE);
            noScreenText.setVisibility(View.GONE);
        } else {
            screenShareLayout.setVisibility(View.GONE);
            noScreenText.setVisibility(View.VISIBLE);
        }

        if (enabled) {
            screenShareText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_unshare, 0, 0);
            screenShareText.setText("停止共享");
            // The sharer label is hidden when sharing starts; the stopped branch leaves its
            // visibility unchanged.
            screenShareUserText.setVisibility(View.GONE);

            screenShareText.setTextColor(0xffff4a40);
        } else {
            screenShareText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_screen_share, 0, 0);
            screenShareText.setText("共享屏幕");
            screenShareText.setTextColor(getResources().getColor(R.color.white));

        }

    }

    /**
     * A relaunch only changes the login values used by a later initMeeting. A non-empty "mUid"
     * replaces meetingUid and is also copied into meetingPwd; an empty one leaves meetingPwd as it
     * was.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        meetingUid = intent.getStringExtra("mUid");

        if (!TextUtils.isEmpty(meetingUid)){
            meetingPwd = meetingUid;
        }
    }

    /**
     * Shared exit path for the back dialog, the right-hand button and a failed call. Clearing
     * meetingJoined before finish stops onDestroy from hanging up a second time.
     */
    private void leaveMeeting() {
        timer.stopTimer();
        meetingJoined = false;
        meetingStarted = false;

        meetingHelper.hangUpMeeting();
        finish();
    }

    /**
     * Opens the contact picker as a fragment for a result, limited to single persons with
     * department list and search header. The reply arrives in onActivityResult under
     * REQUEST_ADD_MEMBER.
     */
    private void openMemberSelector() {
        Intent intent = new Intent(this, AddMemberFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.putBoolean("fromConference", true);
        bundle.putInt(Codes.EXTRA_FROM3, Codes.CODE_20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("from", "addGroupMember");
        bundle.putBoolean("onlyChoicePerson", true);
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * Refilled from scratch on each updateMemberCount, so it mirrors the SDK's attendee map at the
     * last refresh.
     */
    public ArrayList<RKCloudMeetingUserBean> attendees = new ArrayList<RKCloudMeetingUserBean>();

    /**
     * Rebuilds attendees from the SDK map's values and shows the count. For example, a map of
     * three entries gives the label 成员(3). A null map leaves both the list and the label
     * unchanged.
     */
    public void updateMemberCount() {
        Map<String, RKCloudMeetingUserBean> members = RKCloudMeeting.rkCloudMeetingManager.getAttendeeInfos();//获取成员
        if (members == null) return;

        attendees.clear();
        for (Map.Entry<String, RKCloudMeetingUserBean> entry : members.entrySet()) {
            attendees.add(entry.getValue());
        }

        membersText.setText("成员(" + attendees.size() + ")");
    }

    /**
     * Any Throwable from the lookup is printed and swallowed, so callers get null both for an
     * unknown uid and for a failed lookup.
     */
    public ContactPersonInfo getContactInfo(String uid) {
        try {
            return ContactPersonInfoDao.getInstance(this).resolveByUid(uid);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Turns the loudspeaker on only if it is off, and sets communication mode on every call. The
     * activated state then marks speaker mode for the toggle in clickListener.
     */
    public void switchToSpeaker() {
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        speakerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_speeker, 0, 0);
        speakerText.setText("扬声器");

        speakerText.setActivated(true);
    }

    /**
     * Mirror of switchToSpeaker. It turns the loudspeaker off, keeps communication mode and clears
     * the activated state, so the next tap switches back.
     */
    public void switchToEarpiece() {

        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        speakerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_conference_speeker_ear, 0, 0);
        speakerText.setText("听筒");

        speakerText.setActivated(false);
    }
    /**
     * Replaces the default back action, so pressing back never closes the screen directly. Only
     * the dialog's confirm button leaves the meeting, and the dialog is set not to be cancelable.
     */
    @Override
    public void onBackPressed() {

        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageText("真的要退出在线课堂吗（>_<）");
        dialog.setCancelable(false);
        dialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                leaveMeeting();
            }
        }).show();
    }

    /**
     * Receives every meeting callback from ConferenceManager and changes only controls and counts
     * here. Each of these callbacks touches views, so they rely on being delivered on the UI
     * thread.
     */
    public ConferenceListener conferenceListener = new ConferenceListener() {
        @Override
        public void onConfControlResult(int operate, int result) {
            switch (operate) {
                case 5000:
                    if (0 == result) {
                        RKCloudLog.d(tag, "errorCode==" + result);
                    }
                    break;
            }
        }

        @Override
        public void onCallState(int reason, int error) {
            String log = "会议呼叫状态：  " + reason + "   状态码码：   " + error;
            // Only reason 4 acts. Errors 4001, 4003 and 4006 show messages saying the meeting does
            // not exist, entry failed, or the user was removed by the manager. Any other error
            // under reason 4 leaves without a message, and every reason-4 event ends in
            // leaveMeeting.
            if (reason == 4) {
                if (error == 4001) {
                    ToastUtils2.showToast(LesssonOnlineActivityYS.this, "会议不存在");
                } else if (error == 4003) {
                    ToastUtils2.showToast(LesssonOnlineActivityYS.this, "进入会议失败，请重新再试");
                } else if (error == 4006) {
                    ToastUtils2.showToast(LesssonOnlineActivityYS.this, "已被管理员踢出会议，暂时无法进入会议，请稍后再试。");
                }
                leaveMeeting();
            }
        }

        @Override
        public void onConfStateChanged(int events) {
            String log;
            // Per the log texts, 3 and 4 are meeting-wide mute and unmute, which reset the local
            // mic button. Event 2 only refreshes the member count, and 5 and 6 only show camera
            // toasts; other values do nothing.
            switch (events) {
                case 2:
                    log = "当前会议状态有变更：" + events + "会议状态：" + "会议结束";
                    updateMemberCount();
                    break;
                case 3:
                    log = "当前会议状态有变更：" + events + "会议状态：" + "会场静音";
                    updateVoiceButton(false);
                    ToastUtils2.showToast(LesssonOnlineActivityYS.this, "管理员已关闭所有人的麦克风");
                    break;
                case 4:
                    log = "当前会议状态有变更：" + events + "会议状态：" + "取消会场静音";
                    updateVoiceButton(true);
                    ToastUtils2.showToast(LesssonOnlineActivityYS.this, "管理员已开启所有人的麦克风");
                    break;
                case 5:
                    log = "当前会议状态有变更：" + events + "会场关闭视频";
                    ToastUtils2.showToast(LesssonOnlineActivityYS.this, "管理员已关闭所有人的摄像头");
                    break;
                case 6:
                    log = "当前会议状态有变更：" + events + "会场取消关闭视频";
                    ToastUtils2.showToast(LesssonOnlineActivityYS.this, "管理员已开启所有人的摄像头");
                    break;
            }
        }

        @Override
        public void onMemberStateChanged(String user_name, int state) {
            String log = "会议成员状态变更： " + user_name + " : " + state;
            switch (state) {
                case 1:
                    log = String.format("用户= %s 状态 = 进入会议", user_name);
                    updateMemberCount();
                    break;
                case 2:
                    log = String.format("用户= %s 状态 = 离开会议", user_name);
                    updateMemberCount();
                    break;
                case 3:
                    log = String.format("用户= %s 状态 = 取消静音", user_name);
                    // Mute events change the mic button only when they name the local SDK user;
                    // events about others are ignored. Case 5 is the muted-by-someone-else variant
                    // and looks the same as a self-mute.
                    if (TextUtils.equals(RKCloud.getUserName(), user_name)) {
                        updateVoiceButton(true);
                    }
                    break;
                case 4:
                    log = String.format("用户= %s 状态 = 静音", user_name);
                    if (TextUtils.equals(RKCloud.getUserName(), user_name)) {
                        updateVoiceButton(false);
                    }
                    break;
                case 5:
                    log = String.format("用户= %s 状态 = 被静音", user_name);
                    if (TextUtils.equals(RKCloud.getUserName(), user_name)) {
                        updateVoiceButton(false);
                    }
                    break;
                case 6:
                    log = String.format("用户= %s 状态 = 开启视频", user_name);
                    break;
                case 7:
                    log = String.format("用户= %s 状态 = 关闭视频", user_name);
                    break;
                case 8:
                    log = String.format("用户= %s 状态 = 被关闭视频", user_name);
                    break;
                case 9:
                    // A removal refreshes the count only for another user; for the local user
                    // nothing happens in this handler.
                    if (!TextUtils.equals(RKCloud.getUserName(), user_name)) {
                        updateMemberCount();
                    }
                    log = String.format("用户= %s 状态 = 被踢出", user_name);
                    break;
                case 13:
                    log = String.format("用户= %s 状态 = 成为主持人", user_name);
                    break;
                case 14:
                    log = String.format("用户= %s 状态 = 成为非主持人", user_name);
                    break;
                case 15:
                    log = String.format("用户= %s 状态 = 开启屏幕共享", user_name);
                    if (TextUtils.equals(RKCloud.getUserName(), user_name)) {
                        updateScreenShareButton(true);
                    }
                    break;
                case 16:
                    log = String.format("用户= %s 状态 = 关闭屏幕共享", user_name);
                    if (TextUtils.equals(RKCloud.getUserName(), user_name)) {
                        updateScreenShareButton(false);
                    }
                    break;
            }
        }

        @Override
        public void onConfStateSync() {
            updateMemberCount();
        }

        @Override
        public void onVideoModeChanged(boolean isJoinMeeting) {
            if (isJoinMeeting) {
                surfaceView.setVisibility(View.VISIBLE);
                screenShareLayout.setVisibility(View.GONE);
                noScreenText.setVisibility(View.GONE);
            } else {
                surfaceView.setVisibility(View.GONE);
                screenShareLayout.setVisibility(View.GONE);
                noScreenText.setVisibility(View.VISIBLE);
            }

        }

    };



    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the ids listed here act; any other registered view falls through the switch
            // without effect.
            switch (v.getId()) {
                case R.id.btn_invite:
                    openMemberSelector();
                    break;
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    // Unlike the back arrow, this leaves at once with no confirmation dialog.
                    leaveMeeting();
                    break;
                case R.id.tv_voice:
                    // The tap only requests the opposite of the current mic state. The button's
                    // look changes later, when the SDK reports the new state back.
                    if (voiceText.isActivated()) {//当前是开启状态，点击后则置为禁麦
                        muteAudio(true);
                    } else {
                        muteAudio(false);
                    }
                    break;
                case R.id.tv_speeker:
                    if (speakerText.isActivated()) {//当前是开启扬声器，点击后切换为听筒
                        switchToEarpiece();
                    } else {
                        switchToSpeaker();
                    }
                    break;
                case R.id.tv_members:
                    Intent intent = new Intent(LesssonOnlineActivityYS.this, LessonMemberActivity.class);
                    // The member list gets this activity's full set of intent extras, including
                    // room id and login values.
                    intent.putExtras(getIntent().getExtras());
                    startActivity(intent);
                    break;
            }
        }

    };

    public MemberViewGroup.MemberListener memberListener = new MemberViewGroup.MemberListener() {
        @Override
        public void onMemberClick(View v, int position) {

        }
    };

    /**
     * Removes the listener first, so later callbacks no longer reach this destroyed screen. It
     * then hangs up only if a join was dialed and not already left.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (meetingHelper != null) {
            meetingHelper.removeListener(conferenceListener);
            if (meetingJoined) {
                meetingJoined = false;
                meetingHelper.hangUpMeeting();
            }
        }
        timer.stopTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        EMLog.i(tag, "onResume: ");
        super.onResume();
    }

    // 运行计时器
    public class ElapsedTimer extends Handler {
        public final int base = 0;
        public DateFormat timeFormat = null;
        public int elapsedSeconds = 0;

        public ElapsedTimer() {
            // Formatting in UTC makes a millisecond count read as a duration rather than a local
            // clock time.
            timeFormat = new SimpleDateFormat("HH:mm:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public void startTimer() {
            // The first tick arrives one second after the call, and each tick schedules the next.
            sendEmptyMessageDelayed(base, 1000);
        }

        public void stopTimer() {
            // Dropping the pending message breaks the chain; elapsedSeconds is kept, not reset.
            removeMessages(base);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == base) {
                ++elapsedSeconds;
                // For example, 3725 seconds becomes 3725000 ms and prints as 01:02:05. Because HH
                // wraps at 24, 90000 seconds (25 hours) prints as 01:00:00.
                String timeString = timeFormat.format(elapsedSeconds * 1000);
                setTimeText(timeString);
                sendEmptyMessageDelayed(base, 1000);
            } else {
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EMLog.i(tag, "onActivityResult: " + requestCode + ", result code: " + resultCode);
        // The overlay request is handled before the result-code check because the settings
        // screen's answer is read from canDrawOverlays, not from resultCode. That check exists
        // only from API 23.
        if (requestCode == REQUEST_OVERLAY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                Toast.makeText(activity, getString(R.string.alert_window_permission_denied), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // Request code 1000 passes the screen-capture grant to ScreenCaptureManager, only when
            // the result is OK and only on API 21 or later.
            if (requestCode == 1000) { // start screen capture
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ScreenCaptureManager.getInstance().start(resultCode, data);
                }
            } else if (requestCode == REQUEST_ADD_MEMBER) {
                // Reads the picked member ids from the "members" extra of the picker's reply.
                List<String> invitedMembers = data.getStringArrayListExtra("members");
            }
        }
    }


}
