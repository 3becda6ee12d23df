package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A pull-to-refresh list that also loads the next page when scrolled to its end, while it has
 * more data: the footer shows the loading, the {@link OnLoadNextPageListener} loads, and the
 * list reports back with {@link #onLoadNextPageComplete(boolean)} (or setLoadFinished).
 */
public class PullToRefreshAndLoadListView extends PullToRefreshListView {

    private final ListFooter footer;
    private boolean hasMoreData;
    private boolean loadMoreEnabled = true;
    private OnLoadNextPageListener loadNextPageListener;
    private OnScrollListener userScrollListener;

    public PullToRefreshAndLoadListView(Context context) {
        this(context, null);
    }

    public PullToRefreshAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new ListFooter(context);
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadNextPageListener != null) {
                    loadNextPageListener.onLoadNextPage();
                }
            }
        });
        addFooterView(footer, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !isRefreshing()) {
                    footer.loadMore();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    public ListFooter getFooter() {
        return footer;
    }

    public void setLoadNextPageListener(OnLoadNextPageListener listener) {
        this.loadNextPageListener = listener;
    }

    /** Whether another page follows: the footer is ready to load it, or says there is no more. */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        if (hasMoreData && loadMoreEnabled) {
            footer.setLoadEnable(true);
        } else {
            footer.setLoadEnable(false);
        }
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        setHasMoreData(hasMoreData);
    }

    public void enableLoadNextPage() {
        setLoadMoreEnabled(true);
    }

    public void initLoadMore() {
        setHasMoreData(hasMoreData);
    }

    public void onLoadNextPageComplete(boolean hasMore) {
        setHasMoreData(hasMore);
    }

    /**
     * The page has come: false ends the loading; true leaves it as setHasMoreData said (a list
     * that has no more data stays so); a message replaces the footer.
     */
    public void setLoadFinished(boolean hasMore, String message) {
        setHasMoreData(hasMore && hasMoreData);
        if (message != null) {
            footer.showMessage(message);
        }
    }

    public void setLoadComplete(boolean hasMore, String message) {
        setLoadFinished(hasMore, message);
    }

    /** Nothing at all to show: loading stops. */
    public void setLoadEmpty() {
        setHasMoreData(false);
    }

    public void hideLoadMoreView() {
        footer.hideFooter();
    }

    /** Loads the next page. */
    public interface OnLoadNextPageListener {
        void onLoadNextPage();
    }

    /** The same listener under its other name. */
    public interface LoadNextPageListener extends OnLoadNextPageListener {
    }
}
