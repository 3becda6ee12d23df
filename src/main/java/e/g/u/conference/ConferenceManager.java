/*
 * Wraps the meeting SDK for one video conference: it dials, hangs up, mutes and kicks through the
 * SDK's manager, sends SDK state callbacks to registered ConferenceListener objects, and drives
 * the speakerphone and the remote video view. Call-state events are posted through mainHandler
 * before handleCallState runs. The other SDK callbacks reach listeners on whatever thread the SDK
 * uses. Meeting id, password, active flag and lecture number are static, so every instance shares
 * them, and hangUpMeeting clears them together. setRootView must be called before a call-state 3
 * arrives and before hangUpMeeting, since both call methods on rootView.
 */
package e.g.u.conference;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.conferenceys.views.LessonRootView;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.calvodor.sdkbase.RKCloud;

import app.util2.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConferenceManager {
    public Context context;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * A copy-on-write list lets a listener add or remove listeners while a dispatch loop is
     * running, and each loop iterates the list as it was when the loop started.
     */
    public List<ConferenceListener> listeners = new CopyOnWriteArrayList<>();
    public LessonRootView rootView;
    /**
     * Static and set from outside; dialMeeting turns keep-screen-on on for it only when it is
     * non-null.
     */
    public static RelativeLayout keepScreenLayout;

    public static String meetingId;
    public static String meetingPassword;
    public static boolean meetingActive;
    public static String lectureNum;

    public int smallWidth;
    public int smallHeight;
    public int offsetX;
    public int offsetY;

    public static final String TAG = "VideoConference";
    /**
     * Created lazily by getInstance, which keeps the context of its first caller.
     */
    public static ConferenceManager instance;
    public int retryCount = 0;
    public int pendingState = 0;
    public int lastState = 0;
    public int lastCallState = 0;
    public boolean speakerEnabled = true;

    public boolean videoOn = false;
    public boolean audioMuted = false;
    public boolean reconnecting = false;
    /**
     * -1 means no camera, 0 one camera and 1 more than one; resetCallState sets it from the
     * hardware.
     */
    public int cameraState = -1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the manager, so
     * call-state handling runs there; that thread must have a looper.
     */
    public Handler mainHandler = new Handler();
    /**
     * Voice-call volume from before enableSpeaker raised it to the maximum; disableSpeaker writes
     * it back.
     */
    public int savedVolume = 0;

    /**
     * Forwards to the private handleCallState of the given manager; the posted runnable in
     * callStateCallback calls it.
     */
    public static void dispatchCallState(ConferenceManager state, int reason, int result) {
        state.handleCallState(reason, result);
    }

    public static void setMeetingPassword(String password) {
        meetingPassword = password;
    }

    public RKCloudMeetingStateCallBack callStateCallback = new RKCloudMeetingStateCallBack() {
        @Override
        public void onCallStateCallback(final int reason, final int result) {
            // Posting moves handling onto the handler's thread, because handleCallState may
            // rebuild rootView through refreshRemoteView.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchCallState(ConferenceManager.this, reason, result);
                }
            });
        }

        @Override
        public void onConfStateSYNCallBack() {
            // Unlike onCallStateCallback, this callback and the three below call listeners
            // directly on the thread the SDK uses.
            if (listeners != null && !listeners.isEmpty()) {
                for (ConferenceListener listener : listeners) {
                    if (listener != null) {
                        listener.onConfStateSync();
                    }
                }
            }
        }

        @Override
        public void onConfStateChangeCallBack(int reason) {
            if (listeners != null && !listeners.isEmpty()) {
                for (ConferenceListener listener : listeners) {
                    if (listener != null) {
                        listener.onConfStateChanged(reason);
                    }
                }
            }
        }

        @Override
        public void onConfMemberStateChangeCallBack(String memberId, int state) {
            if (listeners != null && !listeners.isEmpty()) {
                for (ConferenceListener listener : listeners) {
                    if (listener != null) {
                        listener.onMemberStateChanged(memberId, state);
                    }
                }
            }
        }

        @Override
        public void onConfControlResultCallBack(int result, int controlType) {
            if (listeners != null && !listeners.isEmpty()) {
                for (ConferenceListener listener : listeners) {
                    if (listener != null) {
                        listener.onConfControlResult(result, controlType);
                    }
                }
            }
        }
    };

    public ConferenceManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Tile width is 80% of the screen width split three ways. For example, 1080 px gives 864 /
        // 3 = 288, and the height is 288 * 4 / 3 = 384 with integer math.
        smallWidth = (int) (((dm.widthPixels) * 0.8) / 3);
        smallHeight = smallWidth * 4 / 3;
        offsetX = 30;
        offsetY = 10;
    }

    /**
     * Clears the speaker, video and reconnecting flags. With resetCamera it re-detects cameras, so
     * a device with front and back cameras ends with cameraState 1.
     */
    private void resetCallState(String label, boolean resetCamera){
        speakerEnabled = false;
        videoOn = false;
        reconnecting = false;
        if (resetCamera) {
            if (hasCamera()) {
                cameraState = hasMultipleCameras() ? 1 : 0;
            } else {
                cameraState = -1;
            }
        }
    }

    // 1 resets the call state; 3 and 4 are forwarded to the listeners, 3 also switches on video output
    private void handleCallState(int reason, int result) {
        if (reason != 1) {
            if (reason == 3 || reason == 4) {
                // Compares the constant 2 with the SDK's video meeting-type value, so this branch
                // runs for reason 3 only when that value equals 2.
                if (2 == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType() && reason == 3) {
                    // Order: speaker first, then the remote renderer is attached, then listeners
                    // hear that video mode is on, and only after that do they get onCallState.
                    enableSpeaker();
                    refreshRemoteView();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (ConferenceListener listener : listeners) {
                            if (listener != null) {
                                listener.onVideoModeChanged(true);
                            }
                        }
                    }
                }
                if (listeners != null && !listeners.isEmpty()) {
                    // a listener may hang up and release the window, which clears the list
                    for (ConferenceListener listener : new ArrayList<>(listeners)) {
                        if (listener != null) {
                            listener.onCallState(reason, result);
                        }
                    }
                }
            }
        } else {
            // Reason 1 tells no listeners; it only resets the flags and re-detects cameras.
            resetCallState("", true);
        }
    }

    /**
     * Empties rootView and adds the SDK's remote renderer centered at wrap-content size; if the
     * SDK has no renderer yet, the view stays empty.
     */
    private void refreshRemoteView(){
        rootView.removeAllViews();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fLayoutParams.gravity = Gravity.CENTER;
        if(RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer() != null) {
            rootView.addRenderer(RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer(), fLayoutParams);
        }
    }

    public boolean hasCamera() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public boolean hasMultipleCameras() {
        // hasCamera is checked first, so the camera count is only queried when the package manager
        // reports the camera feature.
        return this.hasCamera() && Camera.getNumberOfCameras() > 1;
    }

    /**
     * Later calls return the first manager and ignore the context they pass.
     */
    public static ConferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConferenceManager(context);
        }
        return instance;
    }

    /**
     * speakerEnabled is set before the audio calls, so it stays true even if the audio service
     * throws; the exception is printed and swallowed.
     */
    public void enableSpeaker() {
        speakerEnabled = true;
        try {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Communication mode is set on every call, even when the speaker is already on.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            // Volume is saved and maxed only when the speaker was off, so repeated calls do not
            // overwrite the user's level that disableSpeaker restores.
            if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void muteMeeting(String meetingId, boolean mute) {
        RKCloudMeeting.rkCloudMeetingManager.meetingMute(meetingId, mute);
    }


    /**
     * Restores the saved level only if the speaker is on. For example, a user at 5 of 7 is raised
     * to 7 by enableSpeaker and returned to 5 here.
     */
    public void disableSpeaker() {
        speakerEnabled = false;
        try {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMeetingId(String id) {
        meetingId = id;
    }

    public static String getMeetingId() {
        return meetingId;
    }

    public static void setMeetingActive(boolean active) {
        meetingActive = active;
    }

    public static void setLectureNum(String liveNum) {
        lectureNum = liveNum;
    }

    /**
     * Null is ignored, but duplicates are kept, so a listener added twice is called twice per
     * event.
     */
    public void addListener(ConferenceListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Removes only the first matching entry.
     */
    public void removeListener(ConferenceListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void setRootView(LessonRootView rootView) {
        this.rootView = rootView;
    }

    public void dialMeeting(String meetingNumber, boolean loadHost) {
        if (keepScreenLayout != null) {
            keepScreenLayout.setKeepScreenOn(true);
        }
        // Always dials a video meeting at 720 resolution, as host or guest, with callStateCallback
        // receiving the events that handleCallState processes.
        RKCloudMeeting.rkCloudMeetingManager.dial(meetingNumber, loadHost ? RKCloudMeetingRole.RKMEETING_ROLE_HOST : RKCloudMeetingRole.RKMEETING_ROLE_GUEST, RKCloudMeetingType.MEETING_TYPE_VIDEO, RKCloudVMRslType.VIDEO_MEETING_RSL_720, callStateCallback);
    }

    public void watchVideo(String meetingNumber, boolean see) {
        // Uses the logged-in SDK user name as the member whose video is toggled.
        RKCloudMeeting.rkCloudMeetingManager.lookVideo(meetingNumber, RKCloud.getUserName(), see);
    }

    /**
     * Stores the lecture number in shared preferences when turned on and removes it when turned
     * off, before asking the SDK to toggle that member's video.
     */
    public void watchLecture(String meetingNumber, String liveNum, boolean lectureOn) {
        if (lectureOn) {
            SharedPrefs.putString(context, "MEETTING_MAIN_LECTURE_NUM", liveNum);
        } else {
            SharedPrefs.remove(context, "MEETTING_MAIN_LECTURE_NUM");
        }
        RKCloudMeeting.rkCloudMeetingManager.lookVideo(meetingNumber, liveNum, lectureOn);
    }

    public void kickOutMember(String meetingNumber, String kick, boolean memberKick) {
        RKCloudMeeting.rkCloudMeetingManager.kickOut(meetingNumber, kick, memberKick);
    }

    public void muteMember(String meetingNumber, boolean silent, RKCloudMeetingMuteType muteType, String muter) {
        RKCloudMeeting.rkCloudMeetingManager.mute(meetingNumber, silent, muteType, muter);
    }

    public void hangUpMeeting() {
        // The SDK hangs up first, then the views are cleared and listeners hear that video mode is
        // off. The static meeting data is reset to empty strings, not null.
        RKCloudMeeting.rkCloudMeetingManager.hangup();
        rootView.removeAllViews();
        if (listeners != null && !listeners.isEmpty()) {
            for (ConferenceListener listener : listeners) {
                if (listener != null) {
                    listener.onVideoModeChanged(false);
                }
            }
        }
        meetingId = "";
        lectureNum = "";
        meetingPassword = "";
        meetingActive = false;
        SharedPrefs.remove(context, "MEETTING_MAIN_LECTURE_NUM");
    }
}
