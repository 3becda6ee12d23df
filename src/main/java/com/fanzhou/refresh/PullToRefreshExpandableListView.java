/*
 * Gives PullToRefreshBase a SlideExpandableListView to wrap, and lets a pull begin only when that
 * list is scrolled fully to its top.
 */
package com.fanzhou.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.fanzhou.widget.SlideExpandableListView;

/**
 * An ExpandableListView (a SlideExpandableListView) that refreshes when pulled down from its top.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView listView = new SlideExpandableListView(context);
        listView.setId(View.generateViewId());
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ExpandableListView list = getRefreshableView();
        // An empty list counts as ready, which also keeps getChildAt(0) from being reached with no
        // row. Otherwise the first row must show with its top at or below the top padding: top 0
        // with padding 0 is ready, top -5 is not.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }
}
