/*
 * Runs the in-call screen of a video meeting. It reads room, account, invite and link values from
 * the launching intent, binds the control buttons, hands the video container and listener to the
 * shared MeetingFloatWindow, and then asks for camera, microphone and storage permission. Only
 * when all three are granted does it log in to the meeting SDK; the success callback initialises
 * the meeting module and dials the room. Button handlers send mute, speaker and camera commands,
 * while meetingCallback turns call, control and member events into mute flags, icons, labels and
 * toasts. Leaving goes through hangUp, which releases the shared window, while minimize moves the
 * call into a floating overlay instead.
 */
package com.elnoren.mobile.meeting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKMeetingCameraDevice;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.lifecycle.BaseActivity;
import app.web.toolbar.StatusBarHelper;
import app.log.Logger;
import app.util2.OverlayPermission;
import app.meeting.ui.MeetingEventListener;
import app.meeting.ui.MeetingUtils;
import app.meeting.ui.MeetingFloatWindow;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.core.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MeetingActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ElnoRenMeeting";

    /**
     * Obtained through MeetingFloatWindow.getInstance with the application context rather than
     * this activity; minimize hands the running call to it through showFloatView before this
     * screen finishes.
     */
    public MeetingFloatWindow meetingController;

    public RelativeLayout remoteVideoLayout;

    public RxPermissions permissionHelper;

    public ImageView audioStateIcon;
    public ImageView handsFreeIcon;
    public ImageView cameraStateIcon;
    public ImageView cameraChangeIcon;
    public ImageView minSizeIcon;
    public ImageView shareIcon;
    public View audioSwitch;
    public View handsFreeSwitch;
    public View cameraSwitch;
    public View cameraChangeSwitch;
    public View dropSwitch;
    public View writeNoteView;
    public View shareView;
    public View userManageView;

    public TextView voiceMuteView;
    public TextView handsFreeText;
    public TextView videoMuteText;
    public TextView inviteCodeView;

    /**
     * The button handlers read isCameraMute and isAudioMute to choose the command to send but do
     * not flip them; they change only in meetingCallback (when the server reports a state) and in
     * hangUp.
     */
    public boolean isCameraMute = false;
    public boolean isAudioMute = false;
    public boolean isFrontCamera = false;
    /**
     * Starts true, so initViews shows the hands-free icon in its active state before any tap.
     */
    public boolean isHandsFree = true;

    /**
     * These empty defaults are replaced in onCreate by getStringExtra, which yields null for a
     * missing extra, so later checks use TextUtils.isEmpty to cover both null and empty.
     */
    public String meetingRoomId = "";
    public String meetingUid = "";
    public String meetingPwd = "";
    public String inviteCode = "";
    public String transmitUrl = "";
    public boolean isManager;
    /**
     * Toggled by taps on the video area to show or hide the minimize icon and the invite code.
     */
    public boolean pickStatesVisible = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        StatusBarHelper.of(this)
                .setLightMode(false);
        permissionHelper = new RxPermissions(this);
        meetingRoomId = getIntent().getStringExtra("meetingRoomId");
        meetingUid = getIntent().getStringExtra("meetingUid");
        meetingPwd = getIntent().getStringExtra("meetingPwd");
        // The invite code is read from the extra key "mInviteCode", unlike the other keys, which
        // carry no prefix.
        inviteCode = getIntent().getStringExtra("mInviteCode");
        transmitUrl = getIntent().getStringExtra("transmitUrl");
        isManager = getIntent().getBooleanExtra("isManagerUser", false);
        // Must run after the extras are read, because it uses inviteCode for the label and
        // isManager to choose which share and management entries are visible.
        initViews();

        Window window = getWindow();
        // Keeps the display on for as long as this window is shown, so the call view does not dim
        // during a meeting.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        meetingController = MeetingFloatWindow.getInstance(getApplicationContext());
        // The container and the listener are given to the controller before any dialling, so video
        // has a place to render and call events reach meetingCallback from the first callback.
        meetingController.setContainer(remoteVideoLayout);
        // 设置会议号码
        meetingController.setMeetingId(meetingRoomId);
        // These static setters receive transmitUrl, inviteCode and isManager exactly as passed
        // here.
        MeetingFloatWindow.setMeetingTitle(transmitUrl);
        MeetingFloatWindow.setHostName(inviteCode);
        MeetingFloatWindow.setVideoCall(isManager);
        meetingController.setListener(meetingCallback);
        // requestEach emits one Permission per requested name, so results are collected until
        // three have arrived and the decision is made once. Example: camera granted, audio denied,
        // storage granted; the third emission enters the else branch, shows only the audio toast
        // and closes the screen.
        final List<Permission> permissionResults = new ArrayList<>(3);
        permissionHelper.requestEach(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionResult -> {
                    permissionResults.add(permissionResult);
                    if (permissionResults.size() == 3) {
                        if (permissionResults.get(0).granted && permissionResults.get(1).granted && permissionResults.get(2)
                                .granted) {
                            loginRtc(this.meetingUid, this.meetingPwd);
                        } else {
                            // Each toast needs both a denial and the expected permission name in
                            // that slot, which relies on emissions arriving in the same order as
                            // the request.
                            if (!permissionResults.get(0).granted & Manifest.permission.CAMERA.equals(permissionResults.get(0).name)) {
                                ToastUtils2.showMessageRes(this, R.string.public_permission_camera);
                            }
                            if (!permissionResults.get(1).granted & Manifest.permission.RECORD_AUDIO.equals(permissionResults.get(1).name)) {
                                ToastUtils2.showMessageRes(this, R.string.public_permission_record_audio);
                            }
                            if (!permissionResults.get(2).granted & Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionResults.get(2).name)) {
                                ToastUtils2.showMessageRes(this, R.string.public_permission_external_storage_failed);
                            }
                            // Any single denial ends the screen; loginRtc is never reached, so no
                            // SDK login or dial happens.
                            finish();
                        }
                    }
                });

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces meetingUid with the "mUid" extra and, when that value is non-empty, copies it
        // into meetingPwd as well. Example: "mUid" = "u1" makes both fields "u1"; a missing extra
        // sets meetingUid to null and leaves meetingPwd unchanged. The mute commands fall back to
        // meetingUid when the SDK reports no user name.
        meetingUid = intent.getStringExtra("mUid");
        if (!TextUtils.isEmpty(meetingUid)) {
            meetingPwd = meetingUid;
        }
    }

    /**
     * Binds every control and routes all their clicks to onClick, which dispatches by view id.
     */
    public void initViews() {
        remoteVideoLayout = findViewById(R.id.remote_video_layout);
        audioStateIcon = findViewById(R.id.iv_meeting_audio_state);
        handsFreeIcon = findViewById(R.id.iv_meeting_hands_fraa_state);
        cameraStateIcon = findViewById(R.id.iv_meeting_camera_state);
        cameraChangeIcon = findViewById(R.id.iv_meeting_camera_change);
        minSizeIcon = findViewById(R.id.iv_meeeting_min_size);
        audioSwitch = findViewById(R.id.switch_audio_state);
        handsFreeSwitch = findViewById(R.id.switch_hands_free_state);
        cameraSwitch = findViewById(R.id.switch_camera_state);
        cameraChangeSwitch = findViewById(R.id.switch_camera_change);
        dropSwitch = findViewById(R.id.switch_meeting_drop);
        writeNoteView = findViewById(R.id.meeting_write_note);
        shareView = findViewById(R.id.meeting_share);
        inviteCodeView = findViewById(R.id.tv_meeting_invite_code);
        userManageView = findViewById(R.id.meeting_user_manage);
        shareIcon = findViewById(R.id.iv_meeeting_share_icon1);

        voiceMuteView = findViewById(R.id.meeting_voice_mute);
        handsFreeText = findViewById(R.id.meeting_hands_free_mute);
        videoMuteText = findViewById(R.id.meeting_video_mute);
        audioSwitch.setOnClickListener(this);
        handsFreeSwitch.setOnClickListener(this);
        cameraSwitch.setOnClickListener(this);
        cameraChangeSwitch.setOnClickListener(this);
        dropSwitch.setOnClickListener(this);
        shareView.setOnClickListener(this);
        writeNoteView.setOnClickListener(this);
        minSizeIcon.setOnClickListener(this);
        remoteVideoLayout.setOnClickListener(this);
        userManageView.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        handsFreeIcon.setImageResource(isHandsFree ? R.drawable.meeting_hands_free_down : R.drawable.meeting_hands_free_up);
        // Guards the label against a null or empty invite code from the intent.
        inviteCodeView.setText(StringUtils3.isEmpty(inviteCode) ? "" : inviteCode);

        // Managers get the share icon and the user management entry; other users get the share
        // view instead. All three share-related entries lead to sharing in onClick.
        if (isManager) {
            shareView.setVisibility(View.GONE);
            shareIcon.setVisibility(View.VISIBLE);
            userManageView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.VISIBLE);
            shareIcon.setVisibility(View.GONE);
            userManageView.setVisibility(View.GONE);
        }
        // The note entry is shown only when AppConfig.noteEnabled is set.
        if (AppConfig.noteEnabled) {
            writeNoteView.setVisibility(View.VISIBLE);
        } else {
            writeNoteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.switch_audio_state) {
            handleAudioSwitch();
        } else if (id == R.id.switch_hands_free_state) {
            handleHansFreeSwitch();
        } else if (id == R.id.switch_camera_state) {
            handleCameraSwitch();
        } else if (id == R.id.switch_camera_change) {
            handleCameraChange();
        } else if (id == R.id.switch_meeting_drop) {
            hangUp();
        } else if (id == R.id.iv_meeeting_min_size) {
            minimize();
        } else if (id == R.id.meeting_write_note) {
            if (!TextUtils.isEmpty(transmitUrl)) {
                MeetingUtils.shareMeetingToChat(this, meetingRoomId, transmitUrl);
            } else {
                Toast.makeText(this, "链接不合法", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.meeting_share) {
            if (!TextUtils.isEmpty(transmitUrl)) {
                MeetingUtils.shareMeetingPage(this, transmitUrl);
            } else {
                Toast.makeText(this, "链接不合法", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.remote_video_layout) {
            handleVideoLayout();
        } else if (id == R.id.meeting_user_manage) {
            goManageActivity();
        } else if (id == R.id.iv_meeeting_share_icon1) {
            if (!TextUtils.isEmpty(transmitUrl)) {
                MeetingUtils.shareMeetingPage(this, transmitUrl);
            } else {
                Toast.makeText(this, "链接不合法", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the management screen only when a room id is known; no extras are passed to it.
     */
    private void goManageActivity() {
        if (!TextUtils.isEmpty(meetingRoomId)) {
            startActivity(new Intent(this, MeetingManageActivity.class));
        } else {
            Toast.makeText(this, "RoomID不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the SDK to set video mute to the opposite of isCameraMute, identifying the user by the
     * SDK user name or, when that is empty, by meetingUid. isCameraMute itself changes only when
     * onMessageCode later reports code 6 or 7.
     */
    private void handleCameraSwitch() {
        RKCloudMeeting.rkCloudMeetingManager.mute(
                meetingRoomId, !isCameraMute,
                RKCloudMeetingMuteType.MEETING_MUTE_TYPE_VIDEO,
                TextUtils.isEmpty(RKCloud.getUserName()) ? meetingUid : RKCloud.getUserName());
        cameraStateIcon.setImageResource(isCameraMute ? R.drawable.meeting_camera_down : R.drawable.meeting_camera_up);
        videoMuteText.setText(isCameraMute ? "开启摄像头" : "关闭摄像头");
    }

    /**
     * Same pattern as the camera switch, for audio; isAudioMute is updated when onMessageCode
     * reports code 3 or 4.
     */
    private void handleAudioSwitch() {
        RKCloudMeeting.rkCloudMeetingManager.mute(
                meetingRoomId, !isAudioMute,
                RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO,
                TextUtils.isEmpty(RKCloud.getUserName()) ? meetingUid : RKCloud.getUserName());
        audioStateIcon.setImageResource(isAudioMute ? R.drawable.meeting_audio_down : R.drawable.meeting_audio_up);
        voiceMuteView.setText(isAudioMute ? "取消静音" : "静音");
    }

    /**
     * Purely local: no server call is made, only the speaker route is switched through
     * meetingController. Example: from the initial true, one tap sets false, shows the inactive
     * icon and the text "免提", and calls disableSpeaker.
     */
    private void handleHansFreeSwitch() {
        isHandsFree = !isHandsFree;
        handsFreeIcon.setImageResource(isHandsFree ? R.drawable.meeting_hands_free_down : R.drawable.meeting_hands_free_up);
        handsFreeText.setText(isHandsFree ? "取消免提" : "免提");
        if (isHandsFree) {
            meetingController.enableSpeaker();
        } else {
            meetingController.disableSpeaker();
        }
    }

    /**
     * Flips isFrontCamera first, then passes CAMERA_REAR when it is true and CAMERA_FRONT when it
     * is false. Example: starting from false, the first tap sets true and selects the rear camera.
     */
    private void handleCameraChange() {
        isFrontCamera = !isFrontCamera;
        RKCloudMeeting.rkCloudMeetingManager.setCamera(isFrontCamera ?
                RKMeetingCameraDevice.CAMERA_REAR : RKMeetingCameraDevice.CAMERA_FRONT);
        cameraChangeIcon.setImageResource(isFrontCamera ? R.drawable.meeting_change_camera_down : R.drawable.meeting_change_camera_up);

    }

    public void handleVideoLayout() {
        pickStatesVisible = !pickStatesVisible;
        minSizeIcon.setVisibility(pickStatesVisible ? View.VISIBLE : View.GONE);
        inviteCodeView.setVisibility(pickStatesVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * With overlay permission, the call stays connected in the floating view and only this screen
     * closes; hangUp is not called. Without it, the permission request is shown and the user must
     * tap minimize again once permission is granted.
     */
    public void minimize() {
        if (OverlayPermission.canDrawOverlays(this)) {
            meetingController.showFloatView(this);
            finish();
        } else {
            OverlayPermission.requestOverlayPermission(this);
        }
    }

    /**
     * Clears both mute flags, ends the SDK call, then releases the shared controller before
     * closing the screen, so a later meeting starts from an unmuted state.
     */
    private void hangUp() {
        isAudioMute = false;
        isCameraMute = false;
        RKCloudMeeting.rkCloudMeetingManager.hangup();
        meetingController.release();
        finish();
    }

    /**
     * 登录融科SDK
     */
    private void loginRtc(String mUid, String mPwd) {
        if ((TextUtils.isEmpty(meetingUid)) && TextUtils.isEmpty(meetingPwd)) {
            Toast.makeText(getApplicationContext(), "用户名或密码不能为空", Toast.LENGTH_LONG).show();
            finish();
        }
        // The SDK root host and port 443 are set before init so the login request goes to that
        // server.
        RKCloud.setRootHost("apicx.calvodor.com", 443);
        //进行SDK登录
        RKCloud.init(getApplicationContext(), mUid, mPwd, new InitCallBack() {
            @Override
            public void onFail(int code) {
                finish();
            }

            @Override
            public void onSuccess() {
                RKCloudMeeting.init();
                joinMeeting();
            }
        });
    }

    @Override
    public void onBackPressed() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessageText("真的要退出会议吗（>_<）");
        customerDialog.setCancelable(false);
        customerDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                hangUp();
            }
        }).show();
    }

    /**
     * Called from the login success callback; checks that a camera is present, then dials the
     * room, passing isManager to the controller.
     */
    private void joinMeeting() {
        if (!meetingController.hasCamera()) {
            Toast.makeText(this, "摄像头设备错误", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (!TextUtils.isEmpty(meetingRoomId)) {
            meetingController.dialMeeting(meetingRoomId, isManager);
        } else {
            Toast.makeText(this, "RoomID不能为空", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Registered with the controller in onCreate; all SDK events for this screen arrive through
     * these four methods.
     */
    public MeetingEventListener meetingCallback = new MeetingEventListener() {
        @Override
        public void onRangeChanged(int event, int code) {
            Logger.info(TAG, "会议呼叫状态：  " + event + "   状态码码：   " + code);
            // Event 4 is treated as a failure to enter: the known codes get a specific toast, and
            // every code then leads to hangUp. Example: code 4003 shows the timeout toast and
            // hangs up; any other code hangs up with no toast.
            if (event == 4) {
                // 获取错误码
                // 4001	会议不存在
                // 4003	进入会议超时
                // 4006	已被禁止访问
                if (code == 4001) {
                    ToastUtils2.showMessage(MeetingActivity.this, "会议不存在");
                } else if (code == 4003) {
                    ToastUtils2.showMessage(MeetingActivity.this, "进入会议超时，请重新再试");
                } else if (code == 4006) {
                    ToastUtils2.showMessage(MeetingActivity.this, "已被管理员踢出会议，暂时无法进入会议，请稍后再试。");
                }
                hangUp();
            }
        }

        /**
         * 管控接口各接口回调
         */
        @Override
        public void onIndexChanged(int event, int code) {
            // Results of control requests (5000–5004) are only logged, except a 5002 result with
            // code 4005 or 4007, which also shows a toast.
            if (event == 5000) {
                Logger.info(TAG, "管控接口结束会议" + event + "回调，调用结果 " + code);
            } else if (event == 5001) {
                Logger.info(TAG, "管控接口会场静音或取消静音接口" + event + "回调，调用结果 " + code);
            } else if (event == 5002) {
                Logger.info(TAG, "管控接口单人音视频 mute 接口" + event + "回调，调用结果 " + code);
                // 回调不在主线程，提示前需要准备 Looper
                if (code == 4005) {
                    Looper.prepare();
                    ToastUtils2.showMessage(MeetingActivity.this, "取消静音失败");
                    Looper.loop();
                } else if (code == 4007) {
                    Looper.prepare();
                    ToastUtils2.showMessage(MeetingActivity.this, "开启视频失败失败");
                    Looper.loop();
                }
            } else if (event == 5003) {
                Logger.info(TAG, "管控接口指定查看单人视频接口" + event + "回调，调用结果 " + code);
            } else if (event == 5004) {
                Logger.info(TAG, "管控接口踢出或被踢出接口" + event + "回调，调用结果 " + code);
            }
        }

        /**
         * 会议成员状态变更
         */
        @Override
        public void onMessageCode(String mobile, int code) {
            // Member events arrive for everyone in the room, so only those whose reported id
            // equals the SDK user name change this screen. The flags set here decide the next
            // button command. Example: code 4 sets isAudioMute to true, so the next audio tap
            // sends mute false.
            Logger.info(TAG, "会议成员状态变更： " + mobile + " : " + code);
            String userId = RKCloud.getUserName();
            //是自己时才更新图标
            if (StringUtils3.isEqual(userId, mobile)) {
                if (code == 3) {//取消静音
                    isAudioMute = false;
                    audioStateIcon.setImageResource(R.drawable.meeting_audio_up);
                    voiceMuteView.setText("静音");
                } else if (code == 4) {//发生静音
                    isAudioMute = true;
                    audioStateIcon.setImageResource(R.drawable.meeting_audio_down);
                    voiceMuteView.setText("取消静音");
                } else if (code == 5) {//管理员关闭自己的麦克风
                    isAudioMute = true;
                    audioStateIcon.setImageResource(R.drawable.meeting_audio_down);
                    voiceMuteView.setText("取消静音");
                    ToastUtils2.showMessage(MeetingActivity.this, "管理员已关闭您的麦克风");
                } else if (code == 6) {//开启摄像头
                    isCameraMute = false;
                    cameraStateIcon.setImageResource(R.drawable.meeting_camera_up);
                    videoMuteText.setText("关闭摄像头");
                } else if (code == 7) {//关闭摄像头
                    isCameraMute = true;
                    cameraStateIcon.setImageResource(R.drawable.meeting_camera_down);
                    videoMuteText.setText("开启摄像头");
                } else if (code == 8) {//管理员关闭自己的视频
                    isCameraMute = true;
                    ToastUtils2.showMessage(MeetingActivity.this, "管理员已关闭您的摄像头");
                    cameraStateIcon.setImageResource(R.drawable.meeting_camera_down);
                    videoMuteText.setText("开启摄像头");
                } else if (code == 9) {
                    ToastUtils2.showMessage(MeetingActivity.this, "您已被管理员移出会议");
                    isCameraMute = true;
                    cameraStateIcon.setImageResource(R.drawable.meeting_camera_down);
                }
            }
        }

        @Override
        public void onProgress(int event) {
            //当前会议状态有变更：   3会场静音    4会场静音取消   5呼叫会场全部关闭视频  6取消会场全部关闭视频
            if (event == 3) {
                Logger.info(TAG, "当前会议状态有变更：" + event + "会场静音");
                isAudioMute = true;
                audioStateIcon.setImageResource(R.drawable.meeting_audio_down);
                voiceMuteView.setText("取消静音");
                ToastUtils2.showMessage(MeetingActivity.this, "管理员已关闭所有人的麦克风");
            } else if (event == 4) {
                Logger.info(TAG, "当前会议状态有变更：" + event + "会场静音取消");
                isAudioMute = false;
                audioStateIcon.setImageResource(R.drawable.meeting_audio_up);
                voiceMuteView.setText("静音");
                ToastUtils2.showMessage(MeetingActivity.this, "管理员已开启所有人的麦克风");
            } else if (event == 5) {
                Logger.info(TAG, "当前会议状态有变更：" + event + "会场关闭视频");
                isCameraMute = true;
                cameraStateIcon.setImageResource(R.drawable.meeting_camera_down);
                videoMuteText.setText("开启摄像头");
                ToastUtils2.showMessage(MeetingActivity.this, "管理员已关闭所有人的摄像头");
            } else if (event == 6) {
                Logger.info(TAG, "当前会议状态有变更：" + event + "会场取消关闭视频");
                isCameraMute = false;
                cameraStateIcon.setImageResource(R.drawable.meeting_camera_up);
                videoMuteText.setText("关闭摄像头");
                ToastUtils2.showMessage(MeetingActivity.this, "管理员已开启所有人的摄像头");
            }
        }
    };
}
