/*
 * Bottom-anchored dialog offering actions on one meeting member: toggle microphone, toggle camera,
 * set or cancel main lecturer, or remove from the room. The public constructor delegates to the
 * theme constructor, which inflates the layout and binds the buttons, then it stores the member
 * and decides lecturer status. onCreate sizes the window and sets button labels from the member's
 * state. Every click sends its command through MeetingFloatWindow, updates the local member copy,
 * notifies the listener and dismisses.
 */
package app.meeting.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;

import app.log.Logger;
import app.util2.SharedPrefs;
import app.net.http2.StringUtils3;

public class MeetingManagerDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = "VideoMeeting";

    public Context context;
    public MeetingFloatWindow meetingApi;
    public String meetId;
    public RKCloudMeetingUserBean member;
    public OnMemberActionListener listener;
    public boolean isMainLecturer;
    /**
     * Set only by the remove button and handed to the listener as its delete flag.
     */
    public boolean kickedOut;

    // Views
    public TextView audioButton;
    public TextView videoButton;
    public TextView mainButton;
    public TextView kickOutButton;
    public TextView cancelButton;

    public MeetingManagerDialog(Context context, String meetId, RKCloudMeetingUserBean member) {
        // Delegating first means the views are bound before member and lecturer fields are filled.
        this(context, R.style.schedule_calendar_happen_time_dialog_style);
        meetingApi = MeetingFloatWindow.getInstance(context);
        this.meetId = meetId;
        this.member = member;
        // The member is main lecturer when the stored MEETTING_MAIN_LECTURE_NUM value equals
        // member.account; an unset key reads as "".
        boolean mainLecturer = StringUtils3.isEqual(SharedPrefs.getString(context, "MEETTING_MAIN_LECTURE_NUM", ""), member.account);
        isMainLecturer = mainLecturer;
    }

    public void setListener(OnMemberActionListener listener) {
        this.listener = listener;
    }

    public void refreshLabels() {
        if (null != member) {
            Logger.info(TAG, "audioState: " + member.audioState + "  videoState: " + member.videoState);
            // State 2 is treated as on, so the label offers to turn it off; any other value offers
            // to turn it on.
            audioButton.setText(member.audioState == 2 ? "关闭麦克风" : "打开麦克风");
            videoButton.setText(member.videoState == 2 ? "关闭摄像头" : "打开摄像头");
            mainButton.setText(isMainLecturer ? "取消主讲" : "设为主讲");
            kickOutButton.setText("移除会议室");
            cancelButton.setText("取消");
        } else {
            // Without a member there is nothing to act on, so the dialog closes.
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_meeting_manager_audio) {
            // Passes true while audioState is 2, then flips the local value: state 2 becomes 3 and
            // any other value becomes 2.
            meetingApi.muteMember(meetId, member.audioState == 2,
                    RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO, member.account);
            member.audioState = member.audioState == 2 ? 3 : 2;
        } else if (i == R.id.btn_meeting_manager_video) {
            meetingApi.muteMember(meetId, member.videoState == 2,
                    RKCloudMeetingMuteType.MEETING_MUTE_TYPE_VIDEO, member.account);
            member.videoState = member.videoState == 2 ? 3 : 2;
        } else if (i == R.id.btn_meeting_manager_main) {
            // Requests the opposite of the current lecturer status; isMainLecturer itself is left
            // unchanged since the dialog closes.
            meetingApi.watchLecture(meetId, member.account, !isMainLecturer);
        } else if (i == R.id.btn_meeting_manager_kick_out) {
            meetingApi.kickOutMember(meetId, member.account, true);
            kickedOut = true;
        }
        // Runs for every click, cancel included, with delete false unless removal was chosen.
        if (null != listener) {
            listener.onMemberChanged(member, kickedOut);
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshLabels relies on the buttons bound by the theme constructor.
        setupWindow();
        refreshLabels();
    }

    public void setupWindow() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * requestWindowFeature must come before setContentView, or Android throws.
     */
    public MeetingManagerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        LayoutInflater inflater = getLayoutInflater();
        View parentView = inflater.inflate(R.layout.layout_meeting_manager_menu, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(parentView);
        bindViews(parentView);
    }

    /**
     * The dialog handles all five buttons itself; cancel has no branch in onClick, so it only
     * notifies and dismisses.
     */
    public void bindViews(View parent) {
        audioButton = parent.findViewById(R.id.btn_meeting_manager_audio);
        videoButton = parent.findViewById(R.id.btn_meeting_manager_video);
        mainButton = parent.findViewById(R.id.btn_meeting_manager_main);
        kickOutButton = parent.findViewById(R.id.btn_meeting_manager_kick_out);
        cancelButton = parent.findViewById(R.id.btn_meeting_manager_cancel);
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        mainButton.setOnClickListener(this);
        kickOutButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Receives the member after an action, with delete true when it was removed.
     */
    public interface OnMemberActionListener {
        void onMemberChanged(RKCloudMeetingUserBean user, boolean delete);
    }
}
