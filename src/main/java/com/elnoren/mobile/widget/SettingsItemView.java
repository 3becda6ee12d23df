package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One row of a settings list: a title on the left and, on the right, a secondary text, a switch
 * or an arrow (each shown on demand).
 */
public class SettingsItemView extends RelativeLayout {

    private final TextView titleView;
    private final TextView rightTitleView;
    private final android.support.v7.widget.SwitchCompat switchView;
    private final ImageView arrowView;

    public SettingsItemView(Context c) {
        this(c, null);
    }

    public SettingsItemView(Context c, AttributeSet a) {
        super(c, a);
        int pad = dp(16);
        setPadding(pad, dp(12), pad, dp(12));
        setMinimumHeight(dp(48));
        titleView = new TextView(c);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF333333);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(CENTER_VERTICAL);
        tp.addRule(ALIGN_PARENT_LEFT);
        addView(titleView, tp);

        LinearLayout right = new LinearLayout(c);
        right.setOrientation(LinearLayout.HORIZONTAL);
        right.setGravity(Gravity.CENTER_VERTICAL);
        rightTitleView = new TextView(c);
        rightTitleView.setTextColor(0xFF999999);
        rightTitleView.setVisibility(GONE);
        switchView = new android.support.v7.widget.SwitchCompat(c);
        switchView.setVisibility(GONE);
        arrowView = new ImageView(c);
        arrowView.setImageResource(android.R.drawable.ic_media_play);
        arrowView.setVisibility(GONE);
        right.addView(rightTitleView);
        right.addView(switchView);
        right.addView(arrowView, new LinearLayout.LayoutParams(dp(16), dp(16)));
        LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(CENTER_VERTICAL);
        rp.addRule(ALIGN_PARENT_RIGHT);
        addView(right, rp);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setRightTitle(String text) {
        rightTitleView.setText(text);
    }

    public void setRightTitleVisibility(int visibility) {
        rightTitleView.setVisibility(visibility);
    }

    public void setRightArrowVisibility(int visibility) {
        arrowView.setVisibility(visibility);
    }

    public void setSwitchVisibility(int visibility) {
        switchView.setVisibility(visibility);
    }

    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isSwitchChecked() {
        return switchView.isChecked();
    }

    public void setSwitchCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightTitleView() {
        return rightTitleView;
    }

    public View getSwitchView() {
        return switchView;
    }
}
