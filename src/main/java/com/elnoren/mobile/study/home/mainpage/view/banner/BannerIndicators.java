/*
 * Draws a row of page-indicator dots for the banner, where the selected dot is wider than the
 * others and uses a different colour. setIndicatorCount rebuilds one IndicatorDot child per page
 * and marks the first one selected. setSelectIndicator then moves the selection and resizes only
 * the dots whose state flips. Each dot picks its colour from the outer view's colour strings every
 * time it draws, so the size and colour fields must be set before the dots are built or redrawn.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.speech.ScreenUtils;

/**
 * <pre>
 *     desc   : 指示器
 * </pre>
 */

public class BannerIndicators extends LinearLayout {

    /**
     * Colour strings are parsed with Color.parseColor on every dot draw, so a malformed value
     * makes that call throw during drawing rather than here.
     */
    public String normalColor = "#FFFFFF";
    public String selectedColor = "#3D97D6";

    /**
     * Sizes are in dp and pass through ScreenUtils.dpToPx when the dots are built or resized;
     * changing them later does not touch existing dots until setIndicatorCount or
     * setSelectIndicator runs.
     */
    public float selectedIndicatorWidth = 8;
    public float indicatorWidth = 5;
    public float indicatorHeight = 5;
    public float indicatorMargin = 10;

    public BannerIndicators(Context context) {
        this(context, null);
    }

    public BannerIndicators(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicators(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public boolean isIndicatorVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * With zero or one page the whole row is hidden and the old dots are kept. With two or more,
     * all children are removed first, so repeated calls never stack duplicate dots.
     */
    public void setIndicatorCount(int count) {
        if (count <= 1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            removeAllViews();
            for (int i = 0; i < count; i++) {
                IndicatorDot indicatorDot = new IndicatorDot(getContext());
                LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Index 0 gets the selected width, matching the setSelected call below, so the row
                // starts in the same state setSelectIndicator expects.
                layoutParams.width = ScreenUtils.dpToPx(getContext(), (i == 0) ? selectedIndicatorWidth : indicatorWidth);
                layoutParams.height = ScreenUtils.dpToPx(getContext(), indicatorHeight);
                layoutParams.leftMargin = ScreenUtils.dpToPx(getContext(), indicatorMargin);
                indicatorDot.setLayoutParams(layoutParams);
                indicatorDot.setSelected(i == 0);
                addView(indicatorDot);
            }
        }
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setIndicatorMargin(float indicatorMargin) {
        this.indicatorMargin = indicatorMargin;
    }

    public void setIndicatorSelectedWidth(float indicatorSelectedWidth) {
        this.selectedIndicatorWidth = indicatorSelectedWidth;
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public void setNormalColor(String normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * 选中指示点
     */
    public void setSelectIndicator(int selectIndicator) {
        // Widths change only for a dot whose selection actually flips. For example, moving from 0
        // to 2 shrinks dot 0 to indicatorWidth and widens dot 2, and leaves dot 1 alone. An index
        // outside the range deselects and shrinks every dot.
        for (int i = 0; i < getChildCount(); i++) {
            View indicator = getChildAt(i);
            if (indicator.isSelected() && selectIndicator != i) {     //宽度改变——>当前选中的需要更小
                ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                layoutParams.width = ScreenUtils.dpToPx(getContext(), indicatorWidth);
                indicator.setLayoutParams(layoutParams);
            }
            if (!indicator.isSelected() && selectIndicator == i) {      //宽度改变——>当前没选中的需要更大
                ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                layoutParams.width = ScreenUtils.dpToPx(getContext(), selectedIndicatorWidth);
                indicator.setLayoutParams(layoutParams);
            }
            // The selected flag is updated after the width checks, because those checks compare
            // against the old flag.
            getChildAt(i).setSelected(selectIndicator == i);
        }
        requestLayout();
    }

    /**
     * Inner (non-static) class, so each dot reads the current normalColor and selectedColor of its
     * enclosing indicator row.
     */
    public class IndicatorDot extends View {
        public RectF bounds;

        public Paint paint = new Paint();

        public IndicatorDot(Context context) {
            super(context);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            bounds = new RectF();
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            paint.setColor(getCurrentColor());
            canvas.save();
            // Height comes from the dot itself, so each dot stays within its own bounds.
            bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // A corner radius of half the measured height gives round ends: a square dot becomes a
            // circle, and a wider selected dot becomes a pill.
            canvas.drawRoundRect(bounds, (getMeasuredHeight() * 1f) / 2, (getMeasuredHeight() * 1f) / 2, paint);
            canvas.restore();
        }

        private int getCurrentColor() {
            if (isSelected()) {
                return Color.parseColor(selectedColor);
            } else {
                return Color.parseColor(normalColor);
            }
        }
    }
}
