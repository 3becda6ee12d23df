/*
 * Lists the members of an online lesson in a RecyclerView, fed by UserStatusManager's status
 * LiveData, and lets the current user act on rows: toggling microphones and cameras, stopping
 * screen shares and opening a member's profile. Each list update either re-runs the name filter in
 * search mode or sorts the full list and records the current user's own status as hostStatus,
 * whose role then decides which rows get mic and camera control. Rows observe each member's own
 * status LiveData to redraw the speaking highlight and camera icon without a rebind, and they look
 * up names and avatars from ContactRepository. The context must be a LifecycleOwner and, on the
 * failure path, an Activity.
 */
package app.gl.capture;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util2.ImageLoader2;
import app.widget.ToastUtils2;
import contact.repository.ContactRepository;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LessonMemberAdapter extends RecyclerView.Adapter<LessonMemberAdapter.MemberViewHolder> {
    private List<UserStatusData> members = new ArrayList<>();
    private Context context;
    private OnEmptyStateListener emptyListener;
    private Boolean searchMode = false;
    private String keyword;
    /**
     * The current user's own status, captured after the first sort that succeeds in the list
     * observer; while it is null, only the user's own row gets controls.
     */
    private UserStatusData hostStatus;
    /**
     * Built on the first sort and reused for every later one.
     */
    private Comparator<UserStatusData> comparator;

    public LessonMemberAdapter(Context context) {
        this.context = context;
        // Every emission replaces the list wholesale, and notifyDataSetChanged redraws all rows
        // without diffing.
        UserStatusManager.getInstance().getStatusLiveData().observe((LifecycleOwner) context, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> users) {
                members.clear();
                members.addAll(users);
                // In search mode the copied list is discarded: filterMembers rebuilds members from
                // UserStatusManager's current list and the stored keyword, then sorts and notifies
                // on its own.
                if (searchMode) {
                    filterMembers(keyword);
                    return;
                }
                // Only a successful sort refreshes hostStatus and reports a non-empty state; if
                // every attempt fails, the unsorted list is still shown.
                if (sortMembers()) {
                    //初始化加载，还没成员状态，关闭当前页面
                    hostStatus = UserStatusManager.getInstance().getSelfUserStatus();
                    // Finishing needs the context to be an Activity, and returning here skips
                    // notifying the adapter.
                    if(hostStatus == null) {
                        ToastUtils2.showToast(getContext(), "\u52a0\u8f7d\u6210\u5458\u5217\u8868\u5931\u8d25\uff01");
                        ((Activity) getContext()).finish();
                        return;
                    }
                    if (emptyListener != null) {
                        emptyListener.onEmptyStateChanged(false);
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    private Context getContext() {
        return context;
    }

    public UserStatusData getItem(int position) {
        return members == null ? null : members.get(position);
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    //排序：自己在前，其次角色高者、屏幕共享中、未静音者；排序失败时最多尝试5次
    private boolean sortMembers() {
        // Returns true as soon as one Collections.sort attempt completes; each exception is
        // printed and the same comparator is retried on the same list.
        if (comparator == null) {
            comparator = (o1, o2) -> {
                // The current user sorts first on either side; next comes the higher role number,
                // because role2 - role1 is positive when o2 outranks o1. For example, roles 0 and
                // 2 give 2 - 0 = 2, so the role-2 member goes first.
                if (o1.getUid() == UserStatusManager.getInstance().selfUid)
                    return -1;
                if (o2.getUid() == UserStatusManager.getInstance().selfUid)
                    return 1;
                int role2 = o2.getRole();
                if (role2 != o1.getRole())
                    return role2 - o1.getRole();
                //屏幕共享：
                boolean isShareing1 = o1.containStatus(4);
                boolean isShareing2 = o2.containStatus(4);
                if (isShareing1 != isShareing2) {
                    return isShareing1 ? -1 : 1;
                }
                boolean ishanup1 = !o1.containStatus(2);
                boolean ishanup2 = !o2.containStatus(2);
                if (ishanup1 != ishanup2)
                    return ishanup1 ? -1 : 1;
                // Among unmuted members, the most recently changed status comes first. Among muted
                // members, the earliest joiner comes first. The long times are compared directly.
                if (ishanup1)
                    return Long.compare(o2.getStatusChangeTime(2, false),
                            o1.getStatusChangeTime(2, false));
                // Example: two muted members who joined at times 100 and 250 sort as 100 then 250,
                // while two unmuted ones whose flag-2 change times are 100 and 250 sort as 250
                // then 100.
                return Long.compare(o1.getJoinTime(), o2.getJoinTime());
            };
        }
        boolean result = false;
        int loggerDebugCount = 0;
        // Runs at most five times, stopping at the first sort that returns or when the failure
        // counter reaches 5.
        while (true) {
            try {
                Collections.sort(members, comparator);
                result = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
            loggerDebugCount++;
            if (loggerDebugCount >= 5)
                break;
        }
        return result;
    }

    //updateKeyword：仅在搜索模式下触发filterMembers更新UI
    public void updateKeyword(String keyword) {
        // The keyword is stored even outside search mode, so the list observer uses it once search
        // mode is turned on.
        this.keyword = keyword;
        if (searchMode) {
            filterMembers(keyword);
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView = itemView.findViewById(com.fanzhou.R.id.tv_name);
        private TextView roleView = itemView.findViewById(R.id.tv_role);
        private View rlAvatarView = itemView.findViewById(R.id.rl_avatar);
        private RoundedImageView avatarView = itemView.findViewById(R.id.iv_avatar);
        private ImageView screenShareView = itemView.findViewById(R.id.iv_screen_share);
        private MicStatusView micView = itemView.findViewById(R.id.iv_voice);
        private ImageView cameraView = itemView.findViewById(R.id.iv_camera);
        private ViewGroup callView = itemView.findViewById(R.id.rl_call);
        /**
         * The member currently bound; click handlers and contact callbacks read it when they run,
         * not when they were created.
         */
        private UserStatusData status;
        private LiveData<ContactPersonInfo> contactLiveData;
        /**
         * The status object and observer from the latest observeStatus call, kept so the next bind
         * can detach them.
         */
        private UserStatusData observedStatus;
        private Observer<UserStatusData> statusObserver;

        public MemberViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the bound member by its uid as a string and fills in the avatar and name when
         * the contact arrives.
         */
        private void loadContact() {
            String puid = status.mUid + "";
            if (contactLiveData != null) {
                // Detaches every observer this owner registered on the previous lookup's LiveData,
                // so a reused row stops getting the former member's contact.
                contactLiveData.removeObservers((LifecycleOwner) getContext());
            }
            contactLiveData = ContactRepository.getInstance(getContext()).loadByPuid(puid);
            contactLiveData.observe((LifecycleOwner) getContext(), new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                    if (contactPersonInfo != null) {
                        // Skips a result whose puid differs from the member now bound, so a late
                        // answer cannot overwrite a row rebound to someone else.
                        if (!TextUtils.equals(contactPersonInfo.getPuid(), getStatus().getPuid()))
                            return;
                        ImageLoader2.loadImage(getContext(), contactPersonInfo.getPic(), avatarView, com.fanzhou.R.drawable.icon_user_head_portrait);
                        nameView.setText(contactPersonInfo.getShowName());
                        // The observer detaches once a contact has been applied; a null result
                        // leaves it attached so a later non-null value can still fill the row.
                        contactLiveData.removeObserver(this);
                    } else {
                        if (!TextUtils.equals(puid, getStatus().getPuid()))
                            return;
                        // Without a contact, the default avatar is shown and the name falls back
                        // to the uid string.
                        ImageLoader2.loadImage(getContext(), "", avatarView, com.fanzhou.R.drawable.icon_user_head_portrait);
                        nameView.setText(puid);
                    }
                }
            });
        }

        public UserStatusData getStatus() {
            return status;
        }

        /**
         * For the current user, the row's flag 1 decides the action: when flag 1 is present it
         * calls openCamera, and otherwise setCameraClosed(true), since !containStatus(1) is true
         * in that branch.
         */
        private void toggleCamera() {
            if (UserStatusManager.getInstance().selfUid == status.getUid()) {
                if (status.containStatus(1)) {
                    LessonOnlineManager.getInstance(getContext()).openCamera(getContext());
                } else {
                    LessonOnlineManager.getInstance(getContext()).setCameraClosed(!status.containStatus(1));
                }
            } else {
                // Acting on another member needs a strictly higher role: a role-2 user can act on
                // roles 0 and 1, a role-1 user only on role 0, and equal roles do nothing.
                if (UserStatusManager.getRoleByUid(UserStatusManager.getInstance().selfUid) > status.getRole()) {
                    if (status.containStatus(1))
                        LessonOnlineManager.getInstance(getContext()).openRemoteCamera(status.getUid());
                    else
                        LessonOnlineManager.getInstance(getContext()).closeRemoteCamera(status.getUid());
                }
            }
        }

        private void toggleScreenShare() {
            // Only a user whose role is 2 can stop a share, and on their own row this stops the
            // local share whatever the row's flag 4 says.
            if (UserStatusManager.getRoleByUid(UserStatusManager.getInstance().selfUid) != 2)
                return;
            if (UserStatusManager.getInstance().selfUid == status.getUid()) {
                LessonOnlineManager.getInstance(getContext()).stopScreenShare();
            } else {
                if (status.containStatus(4)) {
                    // The remote call takes the member's uid plus UserStatusManager.uidOffset, not
                    // the bare uid.
                    LessonOnlineManager.getInstance(getContext()).stopRemoteScreenShare(status.getUid() +
                            UserStatusManager.uidOffset);
                }
            }
        }

        private void toggleMic() {
            if (UserStatusManager.getInstance().selfUid == status.getUid()) {
                // Passes true (mute) when flag 2 is absent and false (unmute) when it is present;
                // the second argument is always false.
                LessonOnlineManager.getInstance(getContext()).setLocalMicMuted(!status.containStatus(2), false);
            } else {
                if (UserStatusManager.getRoleByUid(UserStatusManager.getInstance().selfUid) > status.getRole()) {
                    // Follows the same strict role rule as the camera: flag 2 present unmutes the
                    // remote member, and flag 2 absent mutes them.
                    if (status.containStatus(2))
                        LessonOnlineManager.getInstance(getContext()).unmuteRemoteMic(status.getUid());
                    else
                        LessonOnlineManager.getInstance(getContext()).muteRemoteMic(status.getUid());
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Compares by identity against this holder's own views, since bind registers this
            // holder as the click listener on all three.
            if (v == micView) {
                toggleMic();
            } else if (v == cameraView) {
                toggleCamera();
            } else if (v == screenShareView) {
                toggleScreenShare();
            }
        }

        private void observeStatus() {
            int uid = this.status.mUid;
            // The tag records which uid this row shows; the observer compares against it.
            rlAvatarView.setTag(uid);
            if (this.status != null) {
                // Each bind first drops the observer of the previous bind; the tag check still
                // skips updates meant for another member.
                if (observedStatus != null && statusObserver != null) {
                    observedStatus.getLiveDataStatus().removeObserver(statusObserver);
                }
                observedStatus = this.status;
                statusObserver = new Observer<UserStatusData>() {
                    @Override
                    public void onChanged(@Nullable UserStatusData userStatusData) {
                        // Drops an update when the captured uid no longer matches the tag, meaning
                        // the row now shows a different member.
                        if (uid != (int) rlAvatarView.getTag())
                            return;
                        // Flag 2 clears the highlight; otherwise the highlight shows only when the
                        // volume is at least 20, so 19 clears it and 20 sets it.
                        if (userStatusData.containStatus(2))
                            rlAvatarView.setBackgroundResource(0);
                        else {
                            IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo=userStatusData.getAudioVolumeInfo();
                            if (audioVolumeInfo!= null&&audioVolumeInfo.volume>=20)
                                rlAvatarView.setBackgroundResource(R.drawable.bg_lesson_member_avater);
                            else
                                rlAvatarView.setBackgroundResource(0);
                        }
                        // Keeps the camera icon in step with flag 1 between binds, making the same
                        // choice as bind.
                        if (userStatusData.containStatus(1))
                            cameraView.setImageResource(R.mipmap.ic_online_course_no_camera_2);
                        else
                            cameraView.setImageResource(R.mipmap.ic_online_course_camera_2);
                    }
                };
                // Registered against the context's lifecycle, not the row's, so the observer stays
                // until the next bind removes it or the owner is destroyed.
                this.status.getLiveDataStatus().observe((LifecycleOwner) getContext(), statusObserver);
            }
        }

        /**
         * Resets a reused row in full: labels, visibility, click targets and the per-member
         * observers.
         */
        public void bind(final UserStatusData data) {
            status = data;
            boolean isSelf = data.getUid() == UserStatusManager.getInstance().selfUid;
            // For members with no lesson record, status is updated but none of the row's views are
            // set here.
            if (data.getLessonMember() == null)
                return;
            loadContact();
            int role = data.getRole();
            roleView.setVisibility(View.GONE);
            // Builds the role label. Example: the current user with role 2 and flag 8 gets the
            // "me" string, a comma, the teacher string, a space and the calling string; a role-0
            // member other than the user, without flag 8, gets an empty label, and the view stays
            // hidden.
            StringBuilder builder = new StringBuilder();
            if (isSelf) {
                roleView.setVisibility(View.VISIBLE);
                builder.append(getContext().getResources().getString(R.string.course_online_course_me));
                if (role > 0) {
                    builder.append(",");
                }
            }
            if (role == 2) {
                builder.append(getContext().getResources().getString(R.string.course_online_teacher));
                roleView.setVisibility(View.VISIBLE);
            } else if (role == 1) {
                builder.append(getContext().getResources().getString(R.string.course_online_assistant));
                roleView.setVisibility(View.VISIBLE);
            }
            // Flag 8 shows the call indicator and appends the calling text, with a space only when
            // something comes before it.
            if (data.containStatus(8)) {
                callView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(builder))
                    builder.append(" ");
                builder.append(getContext().getResources().getString(R.string.course_online_calling));
                roleView.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(builder))
                    roleView.setVisibility(View.GONE);
                callView.setVisibility(View.GONE);
            }
            roleView.setText(builder.toString());
            cameraView.setOnClickListener(this);
            micView.setOnClickListener(this);
            // Without hostStatus, set only after a successful first sort, only self gets control.
            // Mic control is enabled for self or for a lower-role target.
            if (!isSelf && (getHostStatus() == null || getHostStatus().getRole() <= data.getRole())) {
                micView.setNomalStaus(false);
            } else {
                micView.setNomalStaus(true);
            }
            micView.setUserId(data.getUid());
            if (data.containStatus(1))
                cameraView.setImageResource(R.mipmap.ic_online_course_no_camera_2);
            else
                cameraView.setImageResource(R.mipmap.ic_online_course_camera_2);
            // Camera taps are accepted on the current user's row, or on a lower-role member's row
            // once hostStatus is known; other rows stay unclickable even though the listener is
            // set.
            if (isSelf || (getHostStatus() != null && getHostStatus().getRole() > data.getRole())) {
                cameraView.setClickable(true);
            } else
                cameraView.setClickable(false);
            screenShareView.setOnClickListener(this);
            // The screen-share icon is visible only while flag 4 is set, and a tap on it acts only
            // for users whose role is 2.
            if (data.containStatus(4)) {
                screenShareView.setImageResource(R.mipmap.ic_lesson_member_screen_share_2);
                screenShareView.setVisibility(View.VISIBLE);
            } else {
                screenShareView.setVisibility(View.GONE);
            }
            // Must come after status is assigned, because observeStatus reads this.status and
            // replaces the previous row observer.
            observeStatus();

            // Taps on the avatar and on the name both open the member's profile, with the uid as a
            // string.
            rlAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String puid = data.mUid + "";
                    if (TextUtils.isEmpty(puid))
                        return;
                    UserInfoActivity.startUserInfoWithPuid(getContext(), "", puid);
                }
            });

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String puid = data.mUid + "";
                    if (TextUtils.isEmpty(puid))
                        return;
                    UserInfoActivity.startUserInfoWithPuid(getContext(), "", puid);

                }
            });
        }
    }

    public UserStatusData getHostStatus() {
        return hostStatus;
    }

    @Override
    public LessonMemberAdapter.MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.fragment_lesson_member_item, parent, false);
        return new MemberViewHolder(view);
    }

    public void setEmptyListener(OnEmptyStateListener listener) {
        this.emptyListener = listener;
    }

    /**
     * Turning search mode on empties the list until a keyword is filtered. Turning it off clears
     * the keyword, restores the manager's full list sorted and reports a non-empty state; unlike
     * the observer, this path does not refresh hostStatus.
     */
    public void setSearchMode(Boolean searchMode) {
        this.searchMode = searchMode;
        if (this.searchMode) {
            members.clear();
            notifyDataSetChanged();
        } else {
            keyword = "";
            members.clear();
            members.addAll(UserStatusManager.getInstance().getUserStatusList());
            sortMembers();
            if (emptyListener != null) {
                emptyListener.onEmptyStateChanged(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Works on a copy of UserStatusManager's list, so the result does not depend on what members
     * currently holds.
     */
    public void filterMembers(String keyword) {
        List<UserStatusData> resultList = new ArrayList<>();
        ArrayList<UserStatusData> source = new ArrayList<>(UserStatusManager.getInstance().getUserStatusList());
        if (!source.isEmpty()) {
            for (UserStatusData userStatusData : source) {
                String puid = userStatusData.mUid +"";
                if (userStatusData.getLessonMember() == null)
                    continue;
                String name = userStatusData.getLessonMember().getUsername();
                // A case-sensitive substring match on the lesson member's username; an empty or
                // null keyword matches nobody. Example: the keyword "an" matches "plan" but not
                // "Ant".
                if (!TextUtils.isEmpty(keyword) && name.contains(keyword)) {
                    resultList.add(userStatusData);
                }
            }
        }
        // Reports empty only for a non-empty keyword with no match; an empty keyword gives an
        // empty list but reports non-empty.
        if (!TextUtils.isEmpty(keyword) && resultList.isEmpty()) {
            if (emptyListener != null) {
                emptyListener.onEmptyStateChanged(true);
            }
        } else {
            if (emptyListener != null) {
                emptyListener.onEmptyStateChanged(false);
            }
        }
        members.clear();
        members.addAll(resultList);
        // The sort result is ignored here, so an unsorted filter result is still shown.
        sortMembers();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull LessonMemberAdapter.MemberViewHolder holder, int position) {
        holder.bind(members.get(position));
    }


   /**
    * Receives true only when a search with a non-empty keyword finds nobody, and false after every
    * other refresh that reports.
    */
   public interface OnEmptyStateListener {
        void onEmptyStateChanged(boolean empty);
    }

}
