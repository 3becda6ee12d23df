package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The root of a topic row in the topic lists (item_root_topic, item_sub_topic). In choice mode a
 * tap anywhere on the row selects the topic: the row keeps the touch from its children (avatar,
 * attachments), which otherwise open on their own.
 */
public class TopicRootItemView extends LinearLayout {

    private boolean choiceModel;

    public TopicRootItemView(Context context) {
        super(context);
    }

    public TopicRootItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public boolean isChoiceModel() {
        return choiceModel;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return choiceModel || super.onInterceptTouchEvent(ev);
    }
}
