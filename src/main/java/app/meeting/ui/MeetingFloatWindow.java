package app.meeting.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.elnoren.mobile.conferenceys.views.LessonRootView;

import e.g.u.conference.ConferenceListener;
import e.g.u.conference.ConferenceManager;

/**
 * The video meeting of the meeting screen: the conference (dial, mute, kick, lecture...) whose remote
 * video shows in the screen's container, or in a small floating window once the screen is
 * minimized. The meeting's title, host name and call type are process-wide, as is the window.
 */
public class MeetingFloatWindow extends ConferenceManager {

    public static MeetingFloatWindow floatInstance;
    public static String meetingTitle;
    public static String hostName;
    public static boolean videoCall;
    public static LessonRootView floatView;

    public MeetingFloatWindow(Context context) {
        super(context);
    }

    public static MeetingFloatWindow getInstance(Context context) {
        if (floatInstance == null) {
            floatInstance = new MeetingFloatWindow(context.getApplicationContext());
        }
        return floatInstance;
    }

    public static boolean isShowing() {
        return floatView != null;
    }

    public static void setMeetingTitle(String title) {
        meetingTitle = title;
    }

    public static void setHostName(String name) {
        hostName = name;
    }

    public static void setVideoCall(boolean video) {
        videoCall = video;
    }

    /**
     * The remote video goes into a holder that fills the container.
     */
    public void setContainer(ViewGroup container) {
        LessonRootView holder = new LessonRootView(container.getContext());
        container.addView(holder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setRootView(holder);
    }

    /**
     * Call state, control results, member states and meeting state changes, in the listener's terms.
     */
    public void setListener(final MeetingEventListener listener) {
        listeners.clear();
        addListener(new ConferenceListener() {
            @Override
            public void onConfStateSync() {
            }

            @Override
            public void onConfStateChanged(int reason) {
                listener.onProgress(reason);
            }

            @Override
            public void onCallState(int reason, int result) {
                listener.onRangeChanged(reason, result);
            }

            @Override
            public void onMemberStateChanged(String memberId, int state) {
                listener.onMessageCode(memberId, state);
            }

            @Override
            public void onVideoModeChanged(boolean enabled) {
            }

            @Override
            public void onConfControlResult(int result, int controlType) {
                listener.onIndexChanged(controlType, result);
            }
        });
    }

    /**
     * Moves the remote video into a small window over other apps; the meeting goes on.
     */
    public void showFloatView(Activity activity) {
        if (floatView != null) {
            return;
        }
        floatView = new LessonRootView(context);
        layoutParams = new WindowManager.LayoutParams(smallWidth, smallHeight,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.x = offsetX;
        layoutParams.y = offsetY;
        windowManager.addView(floatView, layoutParams);
        setRootView(floatView);
        if (RKCloudMeeting.rkCloudMeetingManager != null && RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer() != null) {
            floatView.addRenderer(RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer(),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * After the call was hung up: closes the floating window, gives the audio back to the phone and
     * forgets the meeting.
     */
    public void release() {
        disableSpeaker();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (null != audio) {
            audio.setMode(AudioManager.MODE_NORMAL);
        }
        if (floatView != null) {
            floatView.removeAllViews();
            windowManager.removeView(floatView);
            floatView = null;
        }
        if (rootView != null) {
            rootView.removeAllViews();
        }
        listeners.clear();
        setMeetingId("");
        setMeetingActive(false);
        meetingTitle = null;
        hostName = null;
        videoCall = false;
    }
}
