package com.elnoren.mobile.group.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * The line under the selected title of the group's topic tabs.
 */
public class TopicLinePagerIndicator extends LinePagerIndicator {

    public TopicLinePagerIndicator(Context context) {
        super(context);
    }
}
