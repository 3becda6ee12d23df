package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.search.widget.SearchBar;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.SwipeListView;

/**
 * The list of the note feeds: pull to refresh, the next page loads at the end, a search bar may
 * head it.
 */
public class FloatListView extends SwipeListView {

    public FloatListView(Context context) {
        super(context);
    }

    public FloatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initPullRefresh() {
        enablePullRefresh();
    }

    public void addSearchHeader(SearchBar searchBar) {
        addHeaderView(searchBar);
    }

    public void setFooterPaddingBottom(int paddingBottom) {
        ListFooter footer = getFooter();
        footer.setPadding(footer.getPaddingLeft(), footer.getPaddingTop(), footer.getPaddingRight(), paddingBottom);
    }

    /** In any theme the list scrolls over the theme's background, with no cached colour hint. */
    public void setThemeMode(int mode) {
        setCacheColorHint(0);
    }

    public boolean canLoadMore() {
        return getFooter().getStatus() == ListFooter.STATUS_READY;
    }

    public boolean isLoadingMore() {
        return getFooter().getStatus() == ListFooter.STATUS_LOADING;
    }

    public void completeLoad(boolean hasMore, String message) {
        onLoadComplete(hasMore, message);
    }

    /** A new first page is shown: the refresh is over. */
    public void onDataRefreshed() {
        onRefreshComplete();
    }

    public void stopRefresh() {
        onRefreshComplete();
    }
}
