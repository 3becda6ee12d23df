package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.widget.SwipeListView2;

/**
 * A list page: a search entry over a load-more list, and a loading cover with a text that shows
 * while a page or an action is on its way.
 */
public class LoadListView extends FrameLayout {
    public TextView searchButton;
    private final SwipeListView2 listView;
    private final View loadingView;
    private final TextView loadingText;

    public LoadListView(Context context) {
        this(context, null);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_load_list, this, true);
        searchButton = findViewById(R.id.tv_load_list_search);
        listView = findViewById(R.id.lv_load_list);
        loadingView = findViewById(R.id.ll_load_list_loading);
        loadingText = findViewById(R.id.tv_load_list_loading);
    }

    public SwipeListView2 getListView() {
        return listView;
    }

    /** Back to the first page: nothing more to load, footer ready, no cover. */
    public void reset() {
        listView.setHasMoreData(false);
        listView.resetFooter();
        setLoading(false, null);
    }

    public void refreshAdapter(BaseAdapter adapter) {
        adapter.notifyDataSetChanged();
    }

    /** Shows (with the text, if any) or hides the loading cover. */
    public void setLoading(boolean loading, String text) {
        loadingView.setVisibility(loading ? VISIBLE : GONE);
        loadingText.setText(text);
    }

    public void showLoading(String text) {
        setLoading(true, text);
    }
}
