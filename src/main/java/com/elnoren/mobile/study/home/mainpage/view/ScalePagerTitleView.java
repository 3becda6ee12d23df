/*
 * A pager tab title that keeps the library's colour transition and adds scaling and bolding. The
 * active tab grows to full size and turns bold. A tab that is leaving shrinks toward mMinScale and
 * loses the bold.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScalePagerTitleView extends ColorTransitionPagerTitleView {

    /**
     * Scale of a fully inactive title; 1.0 means no shrink.
     */
    public float mMinScale = 0.875f;

    public ScalePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {   // 进入
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Interpolates from mMinScale up to 1, e.g. enterPercent 0.5 gives 0.875 + 0.125 * 0.5 =
        // 0.9375.
        setScaleX(mMinScale + (1.0f - mMinScale) * enterPercent);
        setScaleY(mMinScale + (1.0f - mMinScale) * enterPercent);
        // Bold switches at once on any enter progress, not gradually.
        this.getPaint().setFakeBoldText(true);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {  // 离开
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Interpolates from 1 down to mMinScale, e.g. leavePercent 0.5 gives 1 - 0.125 * 0.5 =
        // 0.9375.
        setScaleX(1.0f + (mMinScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (mMinScale - 1.0f) * leavePercent);
        this.getPaint().setFakeBoldText(false);
    }

    public float getMinScale() {
        return mMinScale;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }
}
