/*
 * Shows the current meeting's attendees, with two meeting-wide switches for audio and video, and
 * lets the user act on one attendee through a dialog. onCreateView gets the float-window session
 * and the meeting info first. initView then binds the views and seeds the switches from that info.
 * The adapter is built over the attendees list, and refreshAttendees fills it. The item listener,
 * the dialog callback and refreshAttendees all change that one list by index and then update the
 * adapter or the count text.
 */
package app.meeting.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingInfo;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;

import app.search.ui.BaseFragment3;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class MeetingUserFragment extends BaseFragment3 {

    public static final String TAG = "AppMeeting";
    public MeetingFloatWindow meetingSession;
    /**
     * The one list instance given to the adapter and to setMembers, refilled in place; its indexes
     * are the list view positions the item listener uses.
     */
    public ArrayList<RKCloudMeetingUserBean> attendees = new ArrayList<>();
    public MemberListAdapter adapter;
    public SwitchButton audioDownSwitch;
    public SwitchButton videoDownSwitch;
    public ListView userListView;
    public TextView userCountView;
    public CToolbar toolbar;
    public RKCloudMeetingInfo meetingInfo;
    /**
     * Holds only the dialog from the latest item click; each click replaces it.
     */
    public MeetingManagerDialog userDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_meeting_user_manager, null);
        meetingSession = MeetingFloatWindow.getInstance(getContext());
        // Must be read before initView, which reads its audio and video state to seed the
        // switches.
        meetingInfo = RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo();
        initView(view);
        // Built after initView, because userListView is bound there, and before refreshAttendees,
        // which calls setMembers on it.
        adapter = new MemberListAdapter(getContext(),this,attendees);
        userListView.setAdapter(adapter);
        refreshAttendees();
        return view;
    }

    public  void refreshAttendees () {
        Map<String, RKCloudMeetingUserBean> attendeeInfos = RKCloudMeeting.rkCloudMeetingManager.getAttendeeInfos();
        // A null map leaves the current list and the count text unchanged.
        if(attendeeInfos == null) {
            return ;
        }
        // Cleared and refilled in the map's iteration order, so a map with three entries ends as
        // three rows and a count text ending in 3.
        attendees.clear();
        Set<Map.Entry<String, RKCloudMeetingUserBean>> entries = attendeeInfos.entrySet();
        for(Map.Entry<String, RKCloudMeetingUserBean> entry : entries) {
            attendees.add(entry.getValue());
        }
        adapter.setMembers(attendees);
        userCountView.setText("参与人： " + attendees.size());
    }

    public void initView(View view) {
        toolbar = view.findViewById(R.id.meeting_manager_toolbar);
        userCountView = view.findViewById(R.id.user_count);
        audioDownSwitch =view.findViewById(R.id.audio_down_switch);
        videoDownSwitch = view.findViewById(R.id.video_down_switch);
        userListView = view.findViewById(R.id.rv_meeting_userlist);
        toolbar.getTitleView().setText("会议管理");
        // Checked states are set before the listeners are attached further down, so seeding them
        // does not call muteMeeting or watchVideo.
        audioDownSwitch.setChecked(meetingInfo.currentMeetingAudioState);
        videoDownSwitch.setChecked(meetingInfo.currentMeetingVideoState);
        toolbar.setOnActionClickListener(toolbarActionListener);
        audioDownSwitch.setOnCheckedChangeListener(audioCheckedListener);
        videoDownSwitch.setOnCheckedChangeListener(videoCheckedListener);
        userListView.setOnItemClickListener(itemClickListener);
    }
    public AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The dialog gets the attendee at the clicked position as it was when clicked;
            // position is final so the callback below can index with it.
            userDialog = new MeetingManagerDialog(getContext(),
                    MeetingFloatWindow.getMeetingId(), attendees.get(position));
            userDialog.setListener(new MeetingManagerDialog.OnMemberActionListener() {
                @Override
                public void onMemberChanged(RKCloudMeetingUserBean member, boolean needRemove) {
                    if (needRemove) {
                        // Removal shrinks the list, so only this branch rewrites the count text;
                        // the replace branch keeps the size.
                        attendees.remove(position);
                        adapter.notifyDataSetChanged();
                        if (attendees != null) {
                            userCountView.setText("参与人： " + attendees.size());
                        }
                    } else {
                        // Only the list entry is replaced here; as in the remove branch, the
                        // adapter is notified.
                        attendees.set(position, member);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            userDialog.show();
        }
    };
    public CompoundButton.OnCheckedChangeListener audioCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch state is passed straight through as the mute flag for the meeting id from
            // MeetingFloatWindow.
            meetingSession.muteMeeting(MeetingFloatWindow.getMeetingId(), isChecked);
        }
    };
    public CompoundButton.OnCheckedChangeListener videoCheckedListener =new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch state is passed straight through to watchVideo for the same meeting id.
            meetingSession.watchVideo(MeetingFloatWindow.getMeetingId(), isChecked);
        }
    };
    public CToolbar.ToolbarActionListener toolbarActionListener=  new CToolbar.ToolbarActionListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the left action is handled and acts as back; any other action view is ignored.
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };



    /**
     * Rebuilds the list and count from the manager's current attendee map when a dialog it is
     * attached to closes.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            refreshAttendees();
        }
    };


}
