/*
 * Shows a pager tab title on one centered, ellipsized line with no padding. The color blending
 * comes from the parent class. The text paint switches to fake bold when the tab is entered and
 * back to normal when it is left. The content edges are reported without padding so an indicator
 * can line up with the text.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class  BoldPagerTitleView extends ColorTransitionPagerTitleView {
    public BoldPagerTitleView(Context context) {
        super(context);
        init();
    }

    /**
     * Padding is zeroed here, so getContentLeft and getContentRight match the view's own edges
     * unless padding is set again later.
     */
    private void init() {
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavingPercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavingPercent, leftToRight);
        TextPaint tp = getPaint();
        //取消加粗
        tp.setFakeBoldText(false);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        TextPaint tp = getPaint();
        //加粗
        tp.setFakeBoldText(true);
    }

    /**
     * 获取内容的实际左Left
     */
    @Override
    public int getContentLeft() {
        // getLeft is relative to the parent, so this edge is in the parent's coordinates.
        return getLeft() + getPaddingLeft();
    }

    /**
     * 获取内容的实际右Right
     */
    @Override
    public int getContentRight() {
        return getRight() - getPaddingRight();
    }

}
