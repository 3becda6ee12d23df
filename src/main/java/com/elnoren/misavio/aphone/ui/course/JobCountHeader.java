package com.elnoren.misavio.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The header of a course's chapter list telling how many task points the course has.
 */
public class JobCountHeader extends TextView {

    private int jobCount;

    public JobCountHeader(Context context) {
        this(context, null);
    }

    public JobCountHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        setTextColor(Color.parseColor("#999999"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setJobCount(0);
    }

    public void setJobCount(int count) {
        this.jobCount = count;
        setText(getResources().getString(R.string.course_job_count, count));
    }

    public int getJobCount() {
        return jobCount;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
