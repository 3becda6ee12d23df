/*
 * A title bar for the punch screens with a back button, a title and a right icon that opens a
 * popup menu. Chainable setters configure it, and the canRemind, showSettings and attendanceRules
 * flags are read each time showMenu builds the popup, so set them before the icon is tapped. The
 * back button responds only after bindLeftClick.
 */
package com.elnoren.mobile.wifi.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.AddNearWiFiActivity;
import com.elnoren.mobile.wifi.RemindSettingActivity;
import com.elnoren.mobile.wifi.WelvaTixMainActivity;
import com.elnoren.study.account.AccountManager;

import app.speech.ScreenUtils;
import app.welvatix.TimeUtils;
import app.welvatix.WelvaTixHelper;
import app.welvatix.PunchPrefs;
import reader.bitmap.StatusBarUtils;

public class PunchTopTitleLayout extends RelativeLayout implements View.OnClickListener {

    public Button leftBtn;
    public ImageView rightIv;
    public TextView titleTv;
    public ImageView redDotIv;
    /**
     * When false, tapping the remind entry does nothing and the popup stays open.
     */
    public boolean canRemind;
    public boolean showSettings;
    /**
     * Passed to RemindSettingActivity as the "attendanceRules" extra.
     */
    public boolean attendanceRules;

    public PunchTopTitleLayout setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
        return this;
    }

    public PunchTopTitleLayout setCanRemind(boolean canRemind) {
        this.canRemind = canRemind;
        return this;
    }

    public PunchTopTitleLayout(Context context) {
        this(context, null);
    }

    public PunchTopTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchTopTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    private void bindViews() {
        inflate(getContext(), R.layout.view_punch_top_title, this);
        leftBtn = findViewById(R.id.btnLeft);
        titleTv = findViewById(R.id.tvTitle);
        rightIv = findViewById(R.id.ivRight);
        redDotIv = findViewById(R.id.redDotIv);
        // The right icon is always clickable; the left button gets its listener only from
        // bindLeftClick.
        rightIv.setOnClickListener(this);
    }

    public PunchTopTitleLayout setRedDotVisibility(int visibility) {
        redDotIv.setVisibility(visibility);
        return this;
    }

    public PunchTopTitleLayout setRightVisibility(int visibility) {
        rightIv.setVisibility(visibility);
        return this;
    }

    public PunchTopTitleLayout setRightIcon(int resId) {
        rightIv.setImageResource(resId);
        return this;
    }

    public PunchTopTitleLayout setTitleRes(int resId) {
        titleTv.setText(getContext().getResources().getString(resId));
        return this;
    }

    public PunchTopTitleLayout bindLeftClick() {
        leftBtn.setOnClickListener(this);
        return this;
    }


    @Override
    public void onClick(View v) {
        if (v == leftBtn) {
            ((Activity) getContext()).onBackPressed();
        } else if (v == rightIv) {
            showMenu();
        }
    }

    /**
     * A positive value is treated as dp and multiplied by density, then truncated: 24 at density
     * 2.75 gives 66 px. Zero or a negative value restores wrap_content. The cast needs rightIv to
     * sit in a RelativeLayout.
     */
    public PunchTopTitleLayout setRightSize(int rightHeightWeight) {
        RelativeLayout.LayoutParams params = (LayoutParams) rightIv.getLayoutParams();
        if (rightHeightWeight > 0) {
            params.height = (int) (rightHeightWeight * getContext().getResources().getDisplayMetrics().density);
            params.width = (int) (rightHeightWeight * getContext().getResources().getDisplayMetrics().density);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        rightIv.setLayoutParams(params);
        return this;
    }

    /**
     * A new popup is inflated on every call, 119 dp wide when the settings entry is shown and 110
     * dp otherwise.
     */
    public void showMenu() {
        View popView = LayoutInflater.from(getContext()).inflate(R.layout.wifi_punch_menu_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ScreenUtils.dpToPx(getContext(), showSettings ? 119f : 110f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView settingTv = (TextView) popView.findViewById(R.id.settingTv);
        TextView shareTv = (TextView) popView.findViewById(R.id.shareTv);
        RelativeLayout remindLayout = (RelativeLayout) popView.findViewById(R.id.remindLayout);
        ImageView lineIv = (ImageView) popView.findViewById(R.id.settingDividerIv);
        ImageView redDotIv = (ImageView) popView.findViewById(R.id.redDotIv);
        TextView entryAttendance = (TextView) popView.findViewById(R.id.entry_attendance);
        // The red dot shows until the popup red-dot flag is stored as true.
        int dot = PunchPrefs.isPopupRedDot(getContext()) ? View.GONE : View.VISIBLE;
        redDotIv.setVisibility(dot);
        // Settings and its divider are only ever made visible here; with showSettings false they
        // keep their layout visibility.
        if (showSettings) {
            settingTv.setVisibility(View.VISIBLE);
            lineIv.setVisibility(View.VISIBLE);
        }
        settingTv.setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent intent = new Intent(getContext(), AddNearWiFiActivity.class);
            getContext().startActivity(intent);
        });
        shareTv.setOnClickListener(v -> {
            popupWindow.dismiss();
            // Sends the punch record for the signed-in account and today's date.
            WelvaTixHelper.sendPunchRecord(getContext(), AccountManager.getInstance().getAccount(), TimeUtils.getCurrentDate());
        });
        remindLayout.setOnClickListener(v -> {
            if (canRemind) {
                popupWindow.dismiss();
                Intent intent = new Intent(getContext(), RemindSettingActivity.class);
                intent.putExtra("attendanceRules", attendanceRules);
                getContext().startActivity(intent);
            }
        });
        entryAttendance.setOnClickListener(v -> {
            popupWindow.dismiss();
            Intent intent = new Intent(getContext(), WelvaTixMainActivity.class);
            getContext().startActivity(intent);
        });
        // Setting a background drawable and outside-touchable lets a tap outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // Shown at the window's top-right corner, 70 dp down.
        popupWindow.showAtLocation(rightIv, Gravity.RIGHT | Gravity.TOP, 0, StatusBarUtils.dpToPx(getContext(), 70));
    }

    /**
     * Not chainable, unlike the other setters.
     */
    public void setHasAttendanceRules(boolean hasAttendanceRules) {
        this.attendanceRules = hasAttendanceRules;
    }

    public PunchTopTitleLayout setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public View getLeftView() {
        return leftBtn;
    }

    public View getRightView() {
        return rightIv;
    }
}
