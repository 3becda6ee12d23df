/*
 * A text row with a fixed label and 14dp padding. enable and disable switch the enabled state and
 * the text colour together, and the constructor starts it enabled.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The "frequently used" entry at the head of the collection; greyed out and not tappable while
 * disabled.
 */
public class HeaderCommonUse extends TextView {

    public HeaderCommonUse(Context context) {
        this(context, null);
    }

    public HeaderCommonUse(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14dp converted to pixels, so a density of 2.0 gives 28 px; the cast truncates fractions.
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setText(R.string.common_use_header);
        enable();
    }

    public void enable() {
        setEnabled(true);
        setTextColor(Color.parseColor("#333333"));
    }

    public void disable() {
        setEnabled(false);
        setTextColor(Color.parseColor("#BBBBBB"));
    }
}
