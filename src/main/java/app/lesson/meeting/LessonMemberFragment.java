/*
 * Shows the people in the current meeting as a vertical list and lets the host switch muting for
 * the whole meeting. The view is built in onCreateView, then onActivityCreated registers a
 * conference listener, attaches an adapter over the shared members list and fills it once.
 * refreshMembers reads the attendee map, matches each account to a local contact, rebuilds members
 * in place and notifies the adapter. Listener callbacks call refreshMembers when people join,
 * leave or change mute state, and close the activity on call state 4. The listener is removed in
 * onDestroy.
 */
package app.lesson.meeting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingInfo;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.sdkbase.RKCloud;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import e.g.u.conference.ConferenceListener;
import e.g.u.conference.ConferenceManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.lifecycle.WeakHandlerFragment;
import app.log.Logger;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会议成员
 */
public class LessonMemberFragment extends WeakHandlerFragment implements View.OnClickListener {
    /**
     * Vertical list of members. Its adapter is replaced whenever setMembers is called.
     */
    public SwipeRecyclerView speakerList;
    /**
     * Built over the same list object as members, so clearing and refilling that list in place is
     * enough before a notify.
     */
    public FileCleaner adapter;

    /**
     * Hidden in initView and shown by refreshMembers only when the logged-in account is found
     * among attendees with role 1.
     */
    public View bottomBar;
    public TextView speakerText;
    public TextView quitText;

    /**
     * Assigned in onActivityCreated, so it stays null if that never ran; onDestroy checks for
     * this.
     */
    public ConferenceManager meetingManager;

    /**
     * Owned by this fragment and shared with the adapter; refreshMembers clears and refills it
     * rather than replacing it.
     */
    public List<LessonMember> members = new ArrayList<>();

    public final String tag = LessonMemberFragment.class.getSimpleName();
    /**
     * Member and conference state callbacks route into refreshMembers; the video, host and
     * screen-share changes redraw nothing here.
     */
    public ConferenceListener meetingListener = new ConferenceListener() {
        @Override
        public void onCallState(int callState, int reason) {

            String msg = "会议呼叫状态：  " + callState + "   状态码码：   " + reason;
            // 呼叫状态为 4 时关闭当前页面
            if (callState == 4) {
                // Returns early when the helper reports the activity as finished, so finish is not
                // called on it again.
                if (ImageLoader2.isActivityFinished(getActivity())) {
                    return;
                }
                getActivity().finish();
            }

        }

        @Override
        public void onMemberStateChanged(String member, int status) {
            String msg = "会议成员状态变更： " + member + " : " + status;
            // Codes 1 to 5 (join, leave, mute and unmute) always refresh, code 9 refreshes only
            // for other users, and codes 6 to 8 and 13 to 16 change nothing on screen.
            switch (status) {
                case 1:
                    String.format("用户= %s 状态 = 进入会议", member);
                    refreshMembers();
                    break;
                case 2:
                    String.format("用户= %s 状态 = 离开会议", member);
                    refreshMembers();
                    break;
                case 4:
                    String.format("用户= %s 状态 = 静音", member);
                    refreshMembers();
                    break;
                case 3:
                    String.format("用户= %s 状态 = 取消静音", member);
                    refreshMembers();
                    break;
                case 5:
                    String.format("用户= %s 状态 = 被静音", member);
                    refreshMembers();
                    break;
                case 9:
                    // When the removed member is the current user, the list is left as it is.
                    if (!TextUtils.equals(RKCloud.getUserName(), member)) {
                        refreshMembers();
                    }
                    String.format("用户= %s 状态 = 被踢出", member);
                    break;
                case 6:
                    String.format("用户= %s 状态 = 开启视频", member);
                    break;
                case 7:
                    String.format("用户= %s 状态 = 关闭视频", member);
                    break;
                case 8:
                    String.format("用户= %s 状态 = 被关闭视频", member);
                    break;
                case 13:
                    String.format("用户= %s 状态 = 成为主持人", member);
                    break;
                case 14:
                    String.format("用户= %s 状态 = 成为非主持人", member);
                    break;
                case 15:
                    String.format("用户= %s 状态 = 开启屏幕共享", member);
                    break;
                case 16:
                    String.format("用户= %s 状态 = 关闭屏幕共享", member);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConfStateChanged(int status) {
            // Codes 2, 3 and 4 are logged and refresh the list, because meeting-wide mute changes
            // each member's audio flag; codes 5 and 6 are only logged.
            switch (status) {
                case 2:
                    Logger.info(tag, "当前会议状态有变更：" + status + "会议状态：" + "会议结束");
                    refreshMembers();
                    break;
                case 3:
                    Logger.info(tag, "当前会议状态有变更：" + status + "会议状态：" + "会场静音");
                    refreshMembers();
                    break;
                case 4:
                    Logger.info(tag, "当前会议状态有变更：" + status + "会议状态：" + "取消会场静音");
                    refreshMembers();
                    break;
                case 5:
                    Logger.info(tag, "当前会议状态有变更：" + status + "会场关闭视频");
                    break;
                case 6:
                    Logger.info(tag, "当前会议状态有变更：" + status + "会场取消关闭视频");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConfStateSync() {
            //此回调表示会议状态同步,所有状态都需要进行更新
            refreshMembers();
        }

        @Override
        public void onConfControlResult(int event, int code) {

        }

        @Override
        public void onVideoModeChanged(boolean autoMode) {
        }
    };

    /**
     * 初始化视图
     */
    private void initView(View v) {
        // Both the bottom bar and the speaker label start hidden; refreshMembers later reveals the
        // bar for the host, and nothing here shows the label again.
        bottomBar = v.findViewById(R.id.rl_bottom);
        speakerText = (TextView) v.findViewById(R.id.tv_speeker);
        speakerText.setVisibility(View.GONE);
        quitText = (TextView) v.findViewById(R.id.tvQuite);
        bottomBar.setVisibility(View.GONE);

        speakerList = (SwipeRecyclerView) v.findViewById(R.id.rv_speeker);

        quitText.setOnClickListener(this);
    }


    /**
     * Rebuilds members from the attendee map and redraws the list. A null map returns at once,
     * leaving the previous members and adapter untouched.
     */
    public void refreshMembers() {
        //获取所有与会者
        Map<String, RKCloudMeetingUserBean> allAttendInfos = RKCloudMeeting.rkCloudMeetingManager.getAttendeeInfos();
        if (allAttendInfos == null) {
            return;
        }
        List<RKCloudMeetingUserBean> memberList = new ArrayList<>();
        memberList.clear();
        for (Map.Entry<String, RKCloudMeetingUserBean> entry : allAttendInfos.entrySet()) {
            RKCloudMeetingUserBean rkCloudMeetingUserBean = entry.getValue();
            memberList.add(rkCloudMeetingUserBean);
        }
        // Cleared in place so the adapter, which holds this same list, sees the new rows after
        // notifyDataSetChanged.
        members.clear();
        for (RKCloudMeetingUserBean rkCloudMeetingUserBean : memberList) {
            String userName = rkCloudMeetingUserBean.account;
            ContactPersonInfo personInfo = queryContact(userName);
            LessonMember member = new LessonMember();
            // Contact data supplies the displayed identity, while role, audio and video state
            // always come from the meeting attendee.
            if (personInfo != null) {
                member.setUid(personInfo.getUid());
                member.setPuid(personInfo.getPuid());
                member.setName(personInfo.getShowName());
                member.setPic(personInfo.getPic());
                member.setUsername(personInfo.getName());
                member.setRole(rkCloudMeetingUserBean.role);
                member.setAudioOff(rkCloudMeetingUserBean.audioState);
                member.setVideoOff(rkCloudMeetingUserBean.videoState);
            } else {
                // Falls back to the raw account for uid, name and username, with an empty puid and
                // no picture; for example, account "u1" with no contact becomes uid "u1", name
                // "u1" and puid "".
                member.setUid(userName);
                member.setPuid("");
                member.setName(userName);
                member.setPic(null);
                member.setUsername(userName);
                member.setRole(rkCloudMeetingUserBean.role);
                member.setAudioOff(rkCloudMeetingUserBean.audioState);
                member.setVideoOff(rkCloudMeetingUserBean.videoState);
            }
            // The host controls appear only when the role is 1 and the uid matches the logged-in
            // account. A contact-less attendee matches only if its raw account equals that uid.
            if (member.getRole() == 1 &&
                    StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), member.getUid())) {
                // 主持人
                bottomBar.setVisibility(View.VISIBLE);
                RKCloudMeetingInfo rkCloudMeetingInfo = RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo();
                // A true audio state shows the mute-all label and false shows the cancel label;
                // onClick sends the negation of this same flag.
                if (rkCloudMeetingInfo.currentMeetingAudioState) {
                    quitText.setText("全员静音");
                } else {
                    quitText.setText("取消全员静音");
                }
            }
            members.add(member);
        }
        // A single notify after the whole list is rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up a contact by account id. Any Throwable from the lookup is printed and yields null,
     * which sends the caller down the same fallback branch as an unknown contact.
     */
    public ContactPersonInfo queryContact(String mUid) {
        ContactPersonInfo contactPersonInfo = null;
        try {
            contactPersonInfo = ContactPersonInfoDao.getInstance(getContext()).resolveByUid(mUid);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return contactPersonInfo;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the application context so the manager does not hold this fragment's activity. The
        // listener is registered before the first refresh, so later changes are not missed.
        meetingManager = ConferenceManager.getInstance(getContext().getApplicationContext());
        meetingManager.addListener(meetingListener);
        // The adapter must exist before refreshMembers runs, because refreshMembers ends by
        // calling notifyDataSetChanged on it.
        adapter = new FileCleaner(getContext(), members);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        speakerList.setLayoutManager(layoutManager2);
        speakerList.setAdapter(adapter);
        speakerList.setHasFixedSize(true);
        adapter.notifyDataSetChanged();
        // Initial fill from the attendees already in the meeting.
        refreshMembers();
    }

    @Override
    public void onClick(View v) {
        // Only the quit text reacts. Its action sends the opposite of the current meeting audio
        // state for the current meeting id, and the list then updates through the state callbacks.
        if (v == quitText) {
            // 是全员静音么
            RKCloudMeetingInfo rkCloudMeetingInfo = RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo();
            meetingManager.muteMeeting(ConferenceManager.getMeetingId(), !rkCloudMeetingInfo.currentMeetingAudioState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager attaches the
        // returned view.
        View v = inflater.inflate(R.layout.fragment_lesson_member, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // Null when onActivityCreated never ran, in which case no listener was registered.
        if (meetingManager != null) {
            meetingManager.removeListener(meetingListener);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the current members list when the fragment returns to the
        // foreground.
        adapter.notifyDataSetChanged();
    }

    public void setMembers(List<LessonMember> members) {
        // Swaps in the caller's list and a new adapter bound to it; later refreshMembers calls
        // clear and refill this same caller-supplied list.
        this.members = members;
        adapter = new FileCleaner(getContext(), this.members);
        speakerList.setAdapter(adapter);
    }
}
