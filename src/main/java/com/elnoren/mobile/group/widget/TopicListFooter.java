package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fanzhou.widget.ListFooter;

/** Footer of a group's topic list: load more / loading / no more topics / empty folder. */
public class TopicListFooter extends ListFooter {

    public TopicListFooter(Context context) {
        super(context);
    }

    public TopicListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to "tap to load more" after a page came in. */
    public void resetState() {
        setHint("点击加载更多");
        reset();
    }

    /** The folder has no topics. */
    public void showEmpty() {
        showEnd("暂无话题");
    }

    public void showEmptyPage() {
        showEmpty();
    }
}
