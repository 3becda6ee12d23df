package com.elnoren.misavio.aphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The footer of a student's activity list that folds or unfolds the ended activities. A click is
 * passed to the {@link FooterClickListener} set for the current state.
 */
public class CourseMissionFooter extends TextView {

    public interface FooterClickListener {
        void onClick();
    }

    private FooterClickListener footerClickListener;
    private boolean folded;

    public CourseMissionFooter(Context context) {
        this(context, null);
    }

    public CourseMissionFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#3F9CFA"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerClickListener != null) {
                    footerClickListener.onClick();
                }
            }
        });
        reset();
    }

    public void setFooterClickListener(FooterClickListener listener) {
        this.footerClickListener = listener;
    }

    /** Ended activities are hidden: offers to show them. */
    public void showFolded() {
        folded = true;
        setText(R.string.course_mission_unfold);
        setVisibility(VISIBLE);
    }

    /** Ended activities are shown. */
    public void showUnfolded() {
        folded = false;
        setText(R.string.course_mission_fold);
        setVisibility(VISIBLE);
    }

    public boolean isFolded() {
        return folded;
    }

    /** Back to the start: nothing to fold, no listener. */
    public void reset() {
        folded = false;
        footerClickListener = null;
        setText("");
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
