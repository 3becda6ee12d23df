/*
 * Extends the colour-blending pager title by also scaling it. The superclass blends the colour,
 * then each callback sets a matching X and Y scale from the pager's enter or leave fraction.
 */
package com.elnoren.misavio.aphone.view.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A pager tab title that blends its colour and grows from minScale (not selected) to full size
 * (selected) as the pager moves.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private float minScale = 0.85f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // enterPercent runs from 0 to 1 and maps to minScale through 1.0; at 0.5 with the default,
        // 0.85 + 0.15 * 0.5 = 0.925.
        float scale = minScale + (1.0f - minScale) * enterPercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // This mirrors onEnter, shrinking from 1.0 to minScale; at a leavePercent of 0.5 the scale
        // is 1 - 0.15 * 0.5 = 0.925.
        float scale = 1.0f + (minScale - 1.0f) * leavePercent;
        setScaleX(scale);
        setScaleY(scale);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        // The new value does not invalidate the view and only takes effect at the next onEnter or
        // onLeave call.
        this.minScale = minScale;
    }
}
