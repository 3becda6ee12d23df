/*
 * Horizontal row built entirely in code: a 40dp ImageView followed by a 16sp TextView, both
 * vertically centered. Callers fill it through setIcon, setText and setTextColor. applyStyle gives
 * it a white background, padding, and the layout params a list row needs.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header row of the group list (the unit's portal, the group market): an icon and a title on a
 * white row.
 */
public class GroupHeader extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public GroupHeader(Context context) {
        this(context, null);
    }

    public GroupHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        // Sizes go through dp() so the icon and margin keep the same physical size on screens of
        // any density.
        int size = dp(40);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.rightMargin = dp(12);
        addView(iconView, iconParams);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Multiplies by the screen density and adds 0.5 before truncating, which rounds to the
        // nearest pixel. For example, 15dp at density 2.75 gives 41.25 + 0.5 = 41.75, which
        // becomes 41.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** The list-row look: white, padded, full width. */
    public void applyStyle() {
        setBackgroundColor(Color.WHITE);
        setPadding(dp(15), dp(10), dp(15), dp(10));
        // AbsListView.LayoutParams is the params type a ListView expects of the views it lays out.
        // Other params types can fail when the list measures the row.
        setLayoutParams(new android.widget.AbsListView.LayoutParams(
                android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
    }
}
