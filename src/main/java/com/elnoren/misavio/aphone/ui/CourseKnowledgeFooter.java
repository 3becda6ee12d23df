/*
 * Builds a centred end-of-list label entirely in code, with fixed padding, colour, size and text,
 * so no layout file is needed. show and hide only switch visibility, and hide uses GONE so the
 * footer takes no space.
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
 * The end marker under a student's chapter list.
 */
public class CourseKnowledgeFooter extends TextView {

    public CourseKnowledgeFooter(Context context) {
        this(context, null);
    }

    public CourseKnowledgeFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 16 dp to pixels for the current screen density, and the cast truncates, e.g. 16
        // dp at density 1.5 gives 24 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#CCCCCC"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setText(R.string.course_knowledge_footer);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
