/*
 * Holds the state of one video meeting for the whole app process and moves the meeting's remote
 * video between an in-app container and a draggable overlay window. A single shared instance, made
 * by getInstance, dials the meeting through the meeting SDK's manager and receives its call-state
 * callbacks. When the call connects, it takes the remote renderer, turns on the speaker, and
 * places the renderer in the overlay if one is open, or in the container otherwise. Meeting
 * number, host, title, video flag and the overlay layout are static, so the overlay's click
 * handler can read them to reopen the meeting screen. clearMeetingState resets all of it and
 * restores normal audio.
 */
package app.meeting.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.calvodor.sdkbase.RKCloud;

import app.util2.SharedPrefs;
import app.net.http2.StringUtils3;

public class LessonMeetingState {

    /**
     * The one shared instance; getInstance sets it on first use and nothing here resets it.
     */
    public static LessonMeetingState instance;

    public Context context;
    public MeetingEventListener listener;
    /**
     * Static so that static getters and the overlay's click handler can read it without an
     * instance; clearMeetingState sets it to the empty string, and an empty number makes a tap on
     * the overlay do nothing.
     */
    public static String meetingNumber;
    public static String hostName;
    public static String meetingTitle;
    public static boolean isVideoCall = false;

    public RelativeLayout containerLayout;
    /**
     * Non-null exactly while the overlay exists; removeFloatView nulls it, and isShowing tests it.
     */
    public static RelativeLayout floatLayout;
    /**
     * The SDK's remote renderer, taken when the call reaches state 3; the same view moves between
     * container and overlay, so it is detached from any earlier parent first.
     */
    public SurfaceView surfaceView;

    public WindowManager windowManager;
    /**
     * Built in showFloatView, changed in place while dragging, and nulled by removeFloatView.
     */
    public WindowManager.LayoutParams layoutParams;
    /**
     * With TOP|RIGHT gravity, offsetX is pixels from the right edge and offsetY pixels from the
     * top.
     */
    public int offsetX;
    public int offsetY;
    public int floatWidth;
    public int floatHeight;
    /**
     * lastTouch holds the previous move position for step-by-step deltas; downTouch holds the
     * press position, which tells a drag from a tap on release.
     */
    public int lastTouchX = 0;
    public int lastTouchY = 0;
    public int downTouchX = 0;
    public int downTouchY = 0;

    /**
     * dialMeeting registers this callback with the SDK; apart from call-state handling, each conf
     * callback passes its arguments unchanged to the listener, or drops them when none is set.
     */
    public RKCloudMeetingStateCallBack meetingStateCallback = new RKCloudMeetingStateCallBack() {
        @Override
        public void onCallStateCallback(int state, int reason) {
            // Only states 3 and 4 do anything; every other state is ignored.
            if (state != 1 && (state == 3 || state == 4)) {
                // 视频会议开始时取远端画面并打开扬声器
                if (2 == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType() && state == 3) {
                    // Fetched, with the speaker enabled, only on state 3; state 4 reuses whatever
                    // surfaceView already holds.
                    surfaceView = RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer();
                    enableSpeaker();
                }

                //悬浮窗打开的情况
                if (isShowing()) {
                    // While the overlay shows, the renderer goes there and the in-app container is
                    // left as it is.
                    refreshFloatView();
                } else {
                    relayoutSurface();
                }

                // The listener hears of state 4 only when the overlay is closed and the reason is
                // not 9.
                if (state == 4 && reason != 9 && !isShowing() && listener != null) {
                    listener.onRangeChanged(state, reason);
                }

                // With the overlay open, the listener is skipped above, so the end of the call
                // removes the overlay and resets the meeting state here.
                if (isShowing() && state == 4) {
                    clearMeetingState();
                }
            }
        }

        @Override
        public void onConfStateChangeCallBack(int i) {
            if (listener != null) {
                listener.onProgress(i);
            }
        }

        @Override
        public void onConfMemberStateChangeCallBack(String s, int i) {
            if (listener != null) {
                listener.onMessageCode(s, i);
            }
        }

        @Override
        public void onConfControlResultCallBack(int i, int i1) {
            if (listener != null) {
                listener.onIndexChanged(i, i1);
            }
        }

        @Override
        public void onConfStateSYNCallBack() {

        }
    };

    /**
     * Voice-call volume as it was before enableSpeaker raised it; disableSpeaker writes it back.
     */
    public int savedVolume = 0;

    public LessonMeetingState(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The overlay is 80% of the screen width split in three, at 3:4 width to height; a 1080 px
        // wide screen gives 1080*0.8/3 = 288 wide and 4*288/3 = 384 tall.
        floatWidth = (int) ((metrics.widthPixels * 0.8) / 3);
        floatHeight = 4 * floatWidth / 3;
        // Default offsets in pixels from the top-right corner, copied into layoutParams by
        // showFloatView.
        offsetY = 30;
        offsetX = 10;
    }

    /**
     * Not synchronized; the context given on the first call is kept, and later contexts are
     * ignored.
     */
    public static LessonMeetingState getInstance(Context context) {
        if (LessonMeetingState.instance == null) {
            LessonMeetingState.instance = new LessonMeetingState(context);
        }
        return LessonMeetingState.instance;
    }

    public boolean hasCamera() {
        PackageManager pm = this.context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void watchVideo(String type, boolean mute) {
        RKCloudMeeting.rkCloudMeetingManager.lookVideo(type, RKCloud.getUserName(), mute);
    }

    public void setListener(MeetingEventListener listener) {
        this.listener = listener;
    }

    public void muteMember(String account, boolean mute, RKCloudMeetingMuteType type, String tips) {
        RKCloudMeeting.rkCloudMeetingManager.mute(account, mute, type, tips);
    }

    public void setMeetingMute(String type, boolean mute) {
        RKCloudMeeting.rkCloudMeetingManager.meetingMute(type, mute);
    }

    public void startLectureVideo(String address, String account, boolean mute) {
        if (mute) {
            // With mute true the account is stored under this key, with false the key is removed,
            // before the SDK is asked to look at the video; clearMeetingState removes the key as
            // well.
            SharedPrefs.putString(this.context, "MEETTING_MAIN_LECTURE_NUM", account);
        } else {
            SharedPrefs.remove(this.context, "MEETTING_MAIN_LECTURE_NUM");
        }
        RKCloudMeeting.rkCloudMeetingManager.lookVideo(address, account, mute);
    }

    public void dialMeeting(final String nubmer, final boolean isSponsor) {
        if (null != floatLayout) {
            // An overlay that already exists keeps the screen on for the call; removeFloatView
            // turns this off again.
            floatLayout.setKeepScreenOn(true);
        }
        // Always dials a video meeting at 720 resolution, as host when isSponsor is true and guest
        // otherwise, with meetingStateCallback receiving the state changes.
        RKCloudMeeting.rkCloudMeetingManager.dial(nubmer,
                isSponsor ? RKCloudMeetingRole.RKMEETING_ROLE_HOST : RKCloudMeetingRole.RKMEETING_ROLE_GUEST,
                RKCloudMeetingType.MEETING_TYPE_VIDEO,
                RKCloudVMRslType.VIDEO_MEETING_RSL_720,
                meetingStateCallback);
    }

    public void kickMember(String subScriber, String reason, boolean reasonInfo) {
        RKCloudMeeting.rkCloudMeetingManager.kickOut(subScriber, reason, reasonInfo);
    }

    public void setContainer(RelativeLayout video_layout) {
        this.containerLayout = video_layout;
    }

    public void clearMeetingState() {
        // Expects setContainer to have run. It detaches the renderer, resets the static meeting
        // fields, removes the overlay, drops the stored lecture account and restores the speaker
        // and volume, then sets the audio mode back to normal.
        containerLayout.removeAllViews();
        surfaceView = null;
        meetingNumber = "";
        meetingTitle = "";
        hostName = "";
        isVideoCall = false;
        removeFloatView();
        SharedPrefs.remove(context, "MEETTING_MAIN_LECTURE_NUM");
        disableSpeaker();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audio) {
            audio.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Sizes the renderer to a square of the shorter screen side, aligned to the top: 1080x1920
     * gives ratio 0.5625, so height becomes 1080 and the view is 1080x1080; 1920x1080 likewise
     * gives 1080x1080.
     */
    private void relayoutSurface() {
        // 重新布局SurfaceView，适应会议场景
        DisplayMetrics metrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels; // 获取屏幕的像素宽度
        int height = metrics.heightPixels; // 获取屏幕的像素高度
        float ratio = (float) (width * 1.0 / height);
        if (ratio > 1) {
            width = (int) ((1 * 1.0f) * height);
        } else if (ratio < 1) {
            height = (int) ((1.0f) * width);
        }

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Until both the container and the renderer exist, nothing is placed; a state-3 callback
        // before setContainer leaves the video unplaced.
        if (containerLayout != null && surfaceView != null) {
            containerLayout.removeAllViews();
            removeFromParent(surfaceView);
            // Media-overlay order with on-top off keeps the video surface beneath the window's own
            // views, so controls drawn over the container stay visible.
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
            surfaceView.setZOrderOnTop(false);
            containerLayout.addView(surfaceView, rlp);
        }
    }

    /**
     * Expects the overlay to be added to the window manager already. Unlike showFloatView, it does
     * not detach the renderer from an earlier parent before adding it.
     */
    public void refreshFloatView() {
        if (null != surfaceView && null != floatLayout) {
            floatLayout.removeAllViews();
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.setBackgroundColor(Color.BLACK);
            // On-top order puts the video surface above the overlay window's content, with black
            // showing before frames arrive.
            surfaceView.setZOrderOnTop(true);
            floatLayout.addView(surfaceView);
        }
        windowManager.updateViewLayout(floatLayout, layoutParams);
    }

    public static boolean isShowing() {
        if (null == floatLayout) {
            return false;
        }
        return true;
    }

    public void showFloatView(Context mContext) {
        // The overlay is built only once, until removeFloatView clears it.
        if (floatLayout != null) {
            return;
        }

        WindowManager.LayoutParams para = new WindowManager.LayoutParams();
        this.layoutParams = para;
        // Application-overlay type from Android O on, system-alert before that; both need the user
        // to have granted the draw-over-apps permission.
        para.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        this.layoutParams.format = PixelFormat.RGBA_8888;
        // These flags let touches outside the small window, and all key input, reach whatever lies
        // beneath it.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        this.layoutParams.x = this.offsetX;
        this.layoutParams.y = this.offsetY;
        this.layoutParams.width = this.floatWidth;
        this.layoutParams.height = this.floatHeight;
        floatLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_meeting_float, null);
        floatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After removeFloatView nulls the params, late touch events are ignored.
                if (layoutParams == null) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouchX = downTouchX = (int) event.getRawX();
                        lastTouchY = downTouchY = (int) event.getRawY();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        int dx = (int) event.getRawX() - lastTouchX;
                        int dy = (int) event.getRawY() - lastTouchY;
                        // x is counted from the right edge under RIGHT gravity, so it takes away
                        // dx: moving the finger 20 px right lowers x by 20, and the window follows
                        // to the right; y is counted from the top, so it adds dy.
                        layoutParams.x = layoutParams.x - dx;
                        layoutParams.y = layoutParams.y + dy;
                        windowManager.updateViewLayout(floatLayout, layoutParams);
                        // Resetting the last position makes the next move's delta cover only that
                        // step.
                        lastTouchX = (int) event.getRawX();
                        lastTouchY = (int) event.getRawY();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        int dURX = (int) event.getRawX() - downTouchX;
                        int dURY = (int) event.getRawY() - downTouchY;
                        // A release more than 5 px from the press on either axis is a drag;
                        // returning true consumes the up event, so the click listener does not
                        // fire. A smaller move falls through to false and counts as a tap.
                        if (Math.abs(dURX) > 5 || Math.abs(dURY) > 5) {
                            return true;
                        }
                    }

                }
                return false;
            }
        });

        floatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils3.isEmpty(getMeetingId())) {
                    return;
                }
                // The overlay goes away before the meeting screen starts; the current account's
                // puid is passed in both account slots.
                removeFloatView();
                String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                MeetingUtils.startMeetingActivity(mContext, getMeetingId(), getHostName(), getMeetingTitle(), puid, puid, isVideoCall());
            }
        });

        if (null != surfaceView && null != floatLayout) {
            // The renderer may still sit in the container, and a view can have only one parent, so
            // it is detached first.
            removeFromParent(surfaceView);
            floatLayout.removeAllViews();
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.setBackgroundColor(Color.BLACK);
            surfaceView.setZOrderOnTop(true);
            floatLayout.addView(surfaceView);
        }

        // Adds the overlay to the window manager, which showing it needs; the update right after
        // re-applies the same params.
        windowManager.addView(floatLayout, layoutParams);
        windowManager.updateViewLayout(floatLayout, layoutParams);
    }

    public void removeFloatView() {
        // Without an overlay, the window manager is not touched, but params and touch positions
        // are always cleared.
        if (null != floatLayout) {
            floatLayout.setKeepScreenOn(false);
            windowManager.removeView(floatLayout);
            floatLayout = null;
        }
        layoutParams = null;
        lastTouchX = 0;
        lastTouchY = 0;
        downTouchX = 0;
        downTouchY = 0;
    }


    public static String getMeetingId() {
        return meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        // Writes the static field through the instance, so every caller of getMeetingId sees the
        // new value.
        this.meetingNumber = meetingNumber;
    }

    public static String getMeetingTitle() {
        return meetingTitle;
    }

    public static void setMeetingTitle(String meetingTitle) {
        LessonMeetingState.meetingTitle = meetingTitle;
    }

    public static String getHostName() {
        return hostName;
    }

    public static void setHostName(String hostName) {
        LessonMeetingState.hostName = hostName;
    }

    public static boolean isVideoCall() {
        return isVideoCall;
    }

    public static void setVideoCall(boolean videoCall) {
        isVideoCall = videoCall;
    }


    /**
     * Sets communication mode on every call. Calling it twice keeps the first saved volume, and
     * any exception is printed and swallowed.
     */
    public void enableSpeaker() {
        try {
            AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            if (null != audio) {
                audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // The call volume is saved before being raised to the maximum, so that
                // disableSpeaker() can restore it. It is saved only when the speaker is not
                // already on.
            }
            if (null != audio && !audio.isSpeakerphoneOn()) {
                savedVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                audio.setSpeakerphoneOn(true);
                audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the speaker is on, restoring savedVolume, which stays 0 if enableSpeaker
     * never saved one; the audio mode is left for clearMeetingState to reset.
     */
    public void disableSpeaker() {
        try {
            AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            if (null != audio && audio.isSpeakerphoneOn()) {
                audio.setSpeakerphoneOn(false);
                audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every child of v's parent, not only v, so anything sharing that parent is removed
     * too; a null view or one without a parent is left alone.
     */
    private synchronized void removeFromParent(View v) {
        // 参数校验
        if (v == null) {
            return;
        }
        ViewParent parent = v.getParent();
        if (parent == null) {
            return;
        }
        // A parent that is not a ViewGroup is left unchanged.
        if (parent instanceof android.view.ViewGroup) {
            android.view.ViewGroup vg = (android.view.ViewGroup) v.getParent();
            vg.removeAllViews();
        }
    }
}
