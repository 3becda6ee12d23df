/*
 * A grid view that becomes the scrolling child of the PullToRefreshBase container, which asks
 * isReadyForPull before a downward drag may start a refresh.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.fanzhou.R;
import com.fanzhou.refresh.PullToRefreshBase;

/**
 * A GridView (id gridview) that refreshes when pulled down from its top.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // The fixed id lets this grid be looked up by id like any other view.
        gridView.setId(R.id.gridview);
        return gridView;
    }

    @Override
    protected boolean isReadyForPull() {
        GridView grid = getRefreshableView();
        // For example, with paddingTop 8 a first row whose top is at 8 allows the pull, but one at
        // 3 (scrolled up a little) does not; an empty grid is always ready. The || means
        // getChildAt(0) is reached only when a child exists.
        return grid.getChildCount() == 0
                || (grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop());
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
