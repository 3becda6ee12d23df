/*
 * Fills one member tile in a conference member list with an avatar, a name, a role label and a
 * call indicator. setStatusData drives each binding: a null entry hides the tile, and otherwise it
 * builds the role text, sets the first background and call state, then calls bindLiveStatus and
 * loadUserInfo. bindLiveStatus keeps one LiveData observer that updates the avatar background and
 * call layout as status and audio volume change. loadUserInfo fetches the picture and display name
 * asynchronously. Both paths compare against the uid stored as the avatar layout's tag, so results
 * for a user the tile no longer shows are ignored.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.gl.capture.UserStatusManager;
import app.util2.ImageLoader2;
import contact.repository.ContactLoader;

import io.agora.rtc.IRtcEngineEventHandler;

public class MainMemberItemView extends RelativeLayout {

    public ViewGroup avatarLayout;
    public RoundedImageView avatarImage;
    public TextView nameText;
    public TextView roleText;
    public ViewGroup callLayout;

    private UserStatusData observedData;
    private Observer<UserStatusData> statusObserver;

    public MainMemberItemView(Context context) {
        super(context);
        initView();
    }

    public MainMemberItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainMemberItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated with a null root, so its root layout params are dropped and
        // replaced below with MATCH_PARENT params. Role and call views start hidden until
        // setStatusData decides on them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.course_online_mian_member_item, null);
        avatarLayout = view.findViewById(R.id.rl_avatar);
        avatarImage = view.findViewById(R.id.iv_avatar);
        nameText = view.findViewById(R.id.tvName);
        roleText = view.findViewById(R.id.tvRole);
        roleText.setVisibility(GONE);
        callLayout = view.findViewById(R.id.rl_call);
        callLayout.setVisibility(GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RIGHT_OF);
        addView(view, layoutParams);
    }

    /**
     * Worked example: for the self user with role 2 the label reads "(" + the
     * course_online_course_me string + "," + the course_online_teacher string + ")", and the name
     * is limited to one line. For another user with role 0 the role view stays GONE and the name
     * may use two lines.
     */
    public void setStatusData(final UserStatusData statusData) {
        if (statusData == null) {
            setVisibility(GONE);
            avatarLayout.setOnClickListener(null);
            return;
        }
        setVisibility(VISIBLE);
        // Self is detected by comparing the entry's uid with selfUid held by the UserStatusManager
        // singleton.
        boolean isSelf = statusData.getUid() == UserStatusManager.getInstance().selfUid;
        int role = statusData.getRole();
        // Max lines and role visibility are reset on every call so state from an earlier binding
        // does not carry over.
        nameText.setMaxLines(2);
        roleText.setVisibility(GONE);
        avatarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String puid = "" + statusData.mUid;
                if (!TextUtils.isEmpty(puid)) {
                    UserInfoActivity.startUserInfoWithPuid(getContext(), "", puid);
                }
            }
        });
        StringBuilder roleBuilder = new StringBuilder();
        if (isSelf) {
            roleText.setVisibility(VISIBLE);
            nameText.setMaxLines(1);
            roleBuilder.append(getResources().getString(R.string.course_online_course_me));
            // The comma separates the self label from the role label that follows when role is
            // positive.
            if (role > 0) roleBuilder.append(",");
        }
        if (role == 2) {
            roleBuilder.append(getResources().getString(R.string.course_online_teacher));
            roleText.setVisibility(VISIBLE);
            nameText.setMaxLines(1);
        } else if (role == 1) {
            roleBuilder.append(getResources().getString(R.string.course_online_assistant));
            roleText.setVisibility(VISIBLE);
            nameText.setMaxLines(1);
        }
        roleText.setText("(" + roleBuilder.toString() + ")");
        // Here the avatar background is only ever cleared; highlighting by volume is left to the
        // observer in bindLiveStatus.
        if (statusData.containStatus(2) || statusData.containStatus(8)) {
            avatarLayout.setBackgroundResource(0);
        }
        if (statusData.containStatus(8)) {
            callLayout.setVisibility(VISIBLE);
        } else {
            callLayout.setVisibility(GONE);
        }
        // bindLiveStatus must run first because it sets the avatar tag that loadUserInfo's
        // callbacks compare against.
        bindLiveStatus(statusData);
        loadUserInfo(statusData);
    }

    private void bindLiveStatus(final UserStatusData statusData) {
        final int uid = statusData.mUid;
        // The uid is stored as an Integer, and the observer casts it back to int for the
        // comparison.
        avatarLayout.setTag(uid);
        if (statusData != null) {
            // The context must be a LifecycleOwner or this cast throws. The previous observer is
            // removed when the tile is rebound.
            if (observedData != null && statusObserver != null) {
                observedData.getLiveDataStatus().removeObserver(statusObserver);
            }
            observedData = statusData;
            // The observer is tied to the context's lifecycle, and the field keeps a reference so
            // that the next binding can remove it.
            statusData.getLiveDataStatus().observe((LifecycleOwner) getContext(), statusObserver = new Observer<UserStatusData>() {
                @Override
                public void onChanged(@Nullable UserStatusData item) {
                    // the view may have been rebound to another user meanwhile
                    if (uid != (int) avatarLayout.getTag()) {
                        return;
                    }
                    // Status 8 takes precedence over status 2, and both take precedence over
                    // volume. With neither status set, a volume of 20 or more shows the highlight
                    // drawable, while 19 or no volume info clears it.
                    if (item.containStatus(8)) {
                        avatarLayout.setBackgroundResource(0);
                        callLayout.setVisibility(VISIBLE);
                    } else if (item.containStatus(2)) {
                        avatarLayout.setBackgroundResource(0);
                        callLayout.setVisibility(GONE);
                    } else {
                        IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = item.getAudioVolumeInfo();
                        callLayout.setVisibility(GONE);
                        if (audioVolumeInfo != null && audioVolumeInfo.volume >= 20) {
                            avatarLayout.setBackgroundResource(R.drawable.bg_lesson_member_avater);
                        } else {
                            avatarLayout.setBackgroundResource(0);
                        }
                    }
                }
            });
        }
    }

    private void loadUserInfo(final UserStatusData user) {
        // The uid is turned into a string both for the lookup and for the tag check. For example,
        // mUid 1001 gives "1001" on both sides of TextUtils.equals.
        final String uid = "" + user.mUid;
        ContactLoader.getInstance(getContext()).queryPersonInfo(uid, new ContactLoader.PersonCallback() {
            @Override
            public void onFound(ContactPersonInfo info) {
                if (ImageLoader2.isContextInvalid(getContext())) {
                    return;
                }
                // Results are dropped if the contact lookup finished after the tile was rebound
                // or the context became invalid.
                if (!TextUtils.equals(uid, "" + avatarLayout.getTag())) {
                    return;
                }
                ImageLoader2.display(getContext(), info.getPic(), avatarImage, R.drawable.icon_user_head_portrait);
                nameText.setText(info.getShowName());
            }

            @Override
            public void onNotFound() {
                if (ImageLoader2.isContextInvalid(getContext())) {
                    return;
                }
                if (!TextUtils.equals(uid, "" + avatarLayout.getTag())) {
                    return;
                }
                ImageLoader2.display(getContext(), "", avatarImage, R.drawable.icon_user_head_portrait);
                // With no contact found, the default portrait is shown and the numeric uid becomes
                // the displayed name.
                nameText.setText(uid);
            }
        });
    }

}
