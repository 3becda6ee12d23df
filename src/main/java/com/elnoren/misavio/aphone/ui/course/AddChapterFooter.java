/*
 * Builds a centred text row in code with fixed padding, colour, size and text. show and hide
 * switch between VISIBLE and GONE, so a hidden footer takes no room. It sets no click listener of
 * its own.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The "add chapter" row under a teacher's chapter list; hidden when the teacher may not edit.
 */
public class AddChapterFooter extends TextView {

    public AddChapterFooter(Context context) {
        this(context, null);
    }

    public AddChapterFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14 dp becomes whole pixels for the screen density, truncated, e.g. 14 dp at density 2
        // gives 28 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#3F9CFA"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setText(R.string.course_add_chapter);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
