/*
 * Builds a list header row in code: an icon at the start, a text label and a white background.
 * show and hide switch between VISIBLE and GONE, so a hidden header leaves no gap. The class sets
 * no click listener of its own, so a click does whatever listener the caller attaches.
 */
package com.elnoren.misavio.aphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The "courseware" entry above a class's activity list; a click opens the course's PPT list.
 */
public class PPTTaskHeader extends TextView {

    public PPTTaskHeader(Context context) {
        this(context, null);
    }

    public PPTTaskHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One 14 dp value, converted to pixels once, pads all four sides and also separates the
        // icon from the text.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.parseColor("#333333"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_category_ppt, 0, 0, 0);
        setCompoundDrawablePadding(pad);
        setText(R.string.ppt_task_header);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
