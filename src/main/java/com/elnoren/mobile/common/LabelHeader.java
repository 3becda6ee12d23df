/*
 * Builds a clickable row in code: a 24 dp icon, a label that takes the spare width, and a ">"
 * arrow. A thin divider sits beneath the row. The constructor ends by calling init, so every
 * header starts without an icon or divider and enabled. Pages then turn on parts through showIcon,
 * hideArrow and showDivider, and switch between enable and disable.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list header row that opens something: an optional icon, a label and an arrow, with an
 * optional divider under it. Disabled, it greys out and ignores taps.
 */
public class LabelHeader extends LinearLayout {

    public ImageView iconView;
    public TextView labelView;
    public TextView arrowView;
    public View dividerView;

    public LabelHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are converted with dp, which truncates: 12 dp at density 1.5 gives 18 px.
        int padding = dp(12);
        row.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        row.addView(iconView, new LayoutParams(dp(24), dp(24)));
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        labelView.setTextColor(0xFF333333);
        labelView.setPadding(dp(8), 0, 0, 0);
        // Weight 1 with zero width makes the label take all free width, which pushes the arrow to
        // the right edge.
        row.addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setTextColor(0xFF999999);
        row.addView(arrowView);
        addView(row);
        dividerView = new View(context);
        dividerView.setBackgroundColor(0xFFE5E5E5);
        // The divider is half a dp high, but at least one pixel. At density 3, dp(1) is 3 and half
        // is 1 px; at density 1.5, dp(1) is 1 and half is 0, so it becomes 1 px.
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)));
        // This runs last, after every view exists, because init touches the icon, arrow and
        // divider.
        init();
    }

    /** The plain look: no icon, the arrow, no divider. */
    public void init() {
        iconView.setVisibility(GONE);
        arrowView.setVisibility(VISIBLE);
        dividerView.setVisibility(GONE);
        // Calling init again also re-enables a header that was disabled.
        enable();
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        showIcon();
    }

    public void showIcon() {
        iconView.setVisibility(VISIBLE);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void hideArrow() {
        arrowView.setVisibility(GONE);
    }

    public void showDivider() {
        dividerView.setVisibility(VISIBLE);
    }

    public void enable() {
        setEnabled(true);
        setAlpha(1f);
    }

    /**
     * The header is dimmed to 40 % opacity as well as disabled, so the state shows without other
     * styling.
     */
    public void disable() {
        setEnabled(false);
        setAlpha(0.4f);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean performClick() {
        // When disabled, this returns false without calling super, so no click listener runs.
        return isEnabled() && super.performClick();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
