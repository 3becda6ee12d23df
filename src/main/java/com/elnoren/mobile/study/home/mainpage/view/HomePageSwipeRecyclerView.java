package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * The home page's list: a SwipeRecyclerView with headers, swipe menus and load-more, plus the
 * two load-more states the home page sets (more to come, or nothing more).
 */
public class HomePageSwipeRecyclerView extends SwipeRecyclerView {

    public HomePageSwipeRecyclerView(Context context) {
        super(context);
    }

    public HomePageSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageSwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeader(View header) {
        addHeaderView(header);
    }

    /**
     * A page has loaded: whether it was empty, and whether more pages can follow.
     */
    public void resetLoadMoreState(boolean dataEmpty, boolean hasMore) {
        loadMoreFinish(dataEmpty, hasMore);
    }

    /** The last page has loaded; load-more stops. */
    public void onNoMoreData() {
        loadMoreFinish(false, false);
    }
}
