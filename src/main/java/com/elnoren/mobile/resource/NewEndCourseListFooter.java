package com.elnoren.mobile.resource;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The entry at the end of a course list that leads to the ended (or deleted) courses; shown only
 * when there are some.
 */
public class NewEndCourseListFooter extends TextView {

    public NewEndCourseListFooter(Context context) {
        this(context, null);
    }

    public NewEndCourseListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#3F9CFA"));
    }

    public void setLabel(String label) {
        setText(label);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showFooter() {
        show();
    }

    public void hideFooter() {
        hide();
    }
}
