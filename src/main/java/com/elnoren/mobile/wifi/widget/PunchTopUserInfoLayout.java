/*
 * A header card showing the user's avatar and name, a text on the right, and the name of the
 * user's attendance group. Tapping the avatar or name opens user info for uid, or for the
 * signed-in account when uid is empty, unless in guest mode; tapping the group name or label shows
 * the rules dialog. Setters are chainable, and setAttendanceRulesBean redraws the group section at
 * once.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.mobile.wifi.UserPunchRecordActivity;
import com.elnoren.mobile.wifi.apiresponse.AttendanceRulesBean;
import com.elnoren.study.account.AccountManager;

import app.util2.ImageUrls;
import app.user.detail.UserInfoLauncher;
import app.media.ListUtils;
import app.welvatix.DialogManager;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

public class PunchTopUserInfoLayout extends RelativeLayout implements View.OnClickListener {

    public RoundedImageView userHeaderIv;
    public TextView userNameTv;
    public TextView rightTv;
    public TextView attendanceNameTv;
    public TextView labelTv;
    public LinearLayout attInfoLayout;
    /**
     * A value of 1 disables the right-text link set up by bindRightClick.
     */
    public int userType;
    /**
     * Null or empty means the signed-in account's puid is used instead.
     */
    public String uid;
    public AttendanceRulesBean attendanceRules;

    public PunchTopUserInfoLayout(Context context) {
        this(context, null);
    }

    public PunchTopUserInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchTopUserInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    private void bindViews() {
        inflate(getContext(), R.layout.view_punch_top_userinfo, this);
        userHeaderIv = findViewById(R.id.userHeaderIcon);
        userNameTv = findViewById(R.id.userNameTv);
        attendanceNameTv = findViewById(R.id.attendanceNameTv);
        attInfoLayout = findViewById(R.id.attInfoLayout);
        labelTv = findViewById(R.id.labelTv);
        rightTv = findViewById(R.id.textTv);
        userHeaderIv.setOnClickListener(this);
        userNameTv.setOnClickListener(this);
        attendanceNameTv.setOnClickListener(this);
        labelTv.setOnClickListener(this);
    }

    public PunchTopUserInfoLayout setRightTextColor(int color) {
        rightTv.setTextColor(color);
        return this;
    }

    public TextView getRightTextView() {
        return rightTv;
    }

    /**
     * Treats the value as dp: 40 at density 3 gives 120 px; there is no guard, so 0 gives a
     * zero-size avatar.
     */
    public PunchTopUserInfoLayout setHeaderSize(int userHeaderDenWeight) {
        RelativeLayout.LayoutParams p = (LayoutParams) userHeaderIv.getLayoutParams();
        p.height = (int) (userHeaderDenWeight * getContext().getResources().getDisplayMetrics().density);
        p.width = (int) (userHeaderDenWeight * getContext().getResources().getDisplayMetrics().density);
        userHeaderIv.setLayoutParams(p);
        return this;
    }

    public PunchTopUserInfoLayout setUserType(int userType) {
        this.userType = userType;
        return this;
    }

    public PunchTopUserInfoLayout setUserName(String userName) {
        userNameTv.setText(userName);
        return this;
    }

    public PunchTopUserInfoLayout bindRightClick() {
        rightTv.setOnClickListener(view -> {
            // userType is checked at click time, so setUserType after bindRightClick still
            // applies.
            if (userType != 1) {
                Intent intent = new Intent(getContext(), UserPunchRecordActivity.class);
                getContext().startActivity(intent);
            }
        });
        return this;
    }

    public PunchTopUserInfoLayout loadHeader(String headerUrl) {
        // Requests a 120-pixel square version of the URL and falls back to the default head
        // portrait.
        ImageLoader2.loadImage(getContext(), ImageUrls.toSquareUrl(headerUrl, 120), userHeaderIv, R.drawable.icon_user_head_portrait);
        return this;
    }

    public PunchTopUserInfoLayout setRightText(String rightText) {
        rightTv.setText(rightText);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == userHeaderIv || v == userNameTv) {
            openUserCard(getContext(), StringUtils3.isEmpty(uid) ? AccountManager.getInstance().getAccount().getPuid() : uid);
        } else if (v == attendanceNameTv || v == labelTv) {
            // attendanceRules is passed as is and may still be null if setAttendanceRulesBean was
            // never called.
            DialogManager.getInstance().showRulesDialog(getContext(), attendanceRules);
        }
    }

    public void openUserCard(Context context, String uid) {
        // In guest mode tapping does nothing.
        if (!AccountManager.getInstance().isGuestMode()) {
            UserInfoLauncher.openUserInfoByIds(context, null, uid);
        }
    }

    public PunchTopUserInfoLayout setRightTextSize(int rightTextSize) {
        rightTv.setTextSize(rightTextSize);
        return this;
    }

    public PunchTopUserInfoLayout clearRightDrawable() {
        // Removes all four compound drawables from the right text.
        rightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        return this;
    }

    public void setAttendanceRulesBean(AttendanceRulesBean attendanceRules) {
        this.attendanceRules = attendanceRules;
        refreshAttendanceInfo();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    private void refreshAttendanceInfo() {
        // Only the first schedule group's name is shown; null rules or an empty group list hides
        // the whole section.
        if (attendanceRules != null && !ListUtils.isEmpty(attendanceRules.getAttendScheduleGroup())) {
            attInfoLayout.setVisibility(View.VISIBLE);
            attendanceNameTv.setText(attendanceRules.getAttendScheduleGroup().get(0).getGroupName());
        } else {
            attInfoLayout.setVisibility(View.GONE);
        }
    }

    public PunchTopUserInfoLayout setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public PunchTopUserInfoLayout setCardUid(AttWifiCard attWifiCard) {
        // A null card leaves the current uid unchanged.
        if (attWifiCard != null) {
            this.uid = attWifiCard.getUid();
        }
        return this;
    }
}
