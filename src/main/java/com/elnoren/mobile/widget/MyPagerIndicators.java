package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** A row of dots for the pages of a pager; the selected page's dot is highlighted and dots are tappable. */
public class MyPagerIndicators extends LinearLayout {

    /** Says how many dots to show and hears about selection and taps. */
    public interface PagerIndicatorsListener {
        int getIndicatorCount();

        void onIndicatorSelected(int position);

        void onIndicatorClicked(int position);
    }

    private PagerIndicatorsListener listener;
    private int selected;

    public MyPagerIndicators(Context c) {
        this(c, null);
    }

    public MyPagerIndicators(Context c, AttributeSet a) {
        super(c, a);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPagerIndicatorsListener(PagerIndicatorsListener listener) {
        this.listener = listener;
        removeAllViews();
        if (listener != null) {
            for (int i = 0; i < listener.getIndicatorCount(); i++) {
                addIndicator(i);
            }
        }
    }

    /** Adds one dot (for the page at index). */
    public void addIndicator(final int index) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        View dot = new View(getContext());
        LayoutParams lp = new LayoutParams(size, size);
        lp.setMargins(size / 2, 0, size / 2, 0);
        final int position = getChildCount();
        dot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndicator(position);
                if (listener != null) {
                    listener.onIndicatorClicked(position);
                }
            }
        });
        addView(dot, lp);
        paint(dot, position == selected);
    }

    public void setSelectedIndicator(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            paint(getChildAt(i), i == position);
        }
        if (listener != null) {
            listener.onIndicatorSelected(position);
        }
    }

    public int getSelectedIndicator() {
        return selected;
    }

    private static void paint(View dot, boolean on) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(on ? 0xFF0099FF : Color.LTGRAY);
        dot.setBackground(d);
    }
}
