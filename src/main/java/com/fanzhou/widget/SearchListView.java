package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A paged, pull-to-refresh list with a search bar as its first header.
 */
public class SearchListView extends PullToRefreshAndLoadListView {

    public View searchBar;

    public SearchListView(Context context) {
        super(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSearchBar(View searchBar) {
        if (this.searchBar == null) {
            this.searchBar = searchBar;
            addHeaderView(searchBar);
        }
    }
}
