package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView whose pull-to-refresh and pull-to-load-more can be switched on and off; when load
 * more is on and the list is scrolled to its end, the OnLoadListener is asked for more.
 */
public class ExtListView extends ListView implements AbsListView.OnScrollListener {

    /** A scroll listener of this list (the plain AbsListView one). */
    public interface ScrollCallback extends AbsListView.OnScrollListener {
        /** A view of the list asks for its action. */
        void onViewAction(View view);
    }

    /** Asked for a refresh or for more items. */
    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean loading;
    private OnLoadListener loadListener;
    private OnScrollListener outerListener;

    public ExtListView(Context c) {
        super(c);
        super.setOnScrollListener(this);
    }

    public ExtListView(Context c, AttributeSet a) {
        super(c, a);
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public boolean isPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public boolean isPullLoadEnable() {
        return pullLoadEnable;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /** Asks the listener for a refresh (if refreshing is on). */
    public void refresh() {
        if (pullRefreshEnable && loadListener != null) {
            loadListener.onRefresh();
        }
    }

    /** Ends a load more, so the next scroll to the end asks again. */
    public void stopLoadMore() {
        loading = false;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerListener != null) {
            outerListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerListener != null) {
            outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (pullLoadEnable && !loading && loadListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            loadListener.onLoadMore();
        }
    }
}
