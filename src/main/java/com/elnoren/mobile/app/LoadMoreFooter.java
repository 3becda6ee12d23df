package com.elnoren.mobile.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * The footer of a list that loads page by page: it shows loading, "load more" (a tap loads the
 * next page), the end of the list, or an error (a tap tries again).
 */
public class LoadMoreFooter extends LinearLayout implements SwipeRecyclerView.LoadMoreView, View.OnClickListener {

    private final ProgressBar progressBar;
    private final TextView textView;
    private SwipeRecyclerView.LoadMoreListener listener;
    private boolean loading;
    private boolean canLoadMore = true;
    private boolean loadEnabled = true;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar);
        textView = new TextView(context);
        textView.setPadding(padding / 2, 0, 0, 0);
        addView(textView);
        setOnClickListener(this);
        reset();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onLoading() {
        loading = true;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.load_more_loading);
    }

    /** dataEmpty: the list is empty, the footer hides; hasMore: another page can be loaded. */
    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        canLoadMore = hasMore;
        progressBar.setVisibility(GONE);
        if (dataEmpty) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        textView.setText(hasMore ? R.string.load_more_tap : R.string.load_more_no_more);
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        listener = loadMoreListener;
        loading = false;
        canLoadMore = true;
        progressBar.setVisibility(GONE);
        setVisibility(VISIBLE);
        textView.setText(R.string.load_more_tap);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        loading = false;
        canLoadMore = true;
        progressBar.setVisibility(GONE);
        setVisibility(VISIBLE);
        textView.setText(errorMessage);
    }

    @Override
    public void onClick(View v) {
        if (loadEnabled && canLoadMore && !loading && listener != null) {
            onLoading();
            listener.onLoadMore();
        }
    }

    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener listener) {
        this.listener = listener;
    }

    public void setOnLoadMoreListener(SwipeRecyclerView.LoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoadListener(SwipeRecyclerView.LoadMoreListener listener) {
        this.listener = listener;
    }

    public void setListener(SwipeRecyclerView.LoadMoreListener listener) {
        this.listener = listener;
    }

    /** false: the footer hides and taps load nothing. */
    public void setLoadEnable(boolean enabled) {
        loadEnabled = enabled;
        if (!enabled) {
            hide();
        }
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }

    /** Back to "load more", not loading. */
    public void reset() {
        loading = false;
        canLoadMore = true;
        progressBar.setVisibility(GONE);
        textView.setText(R.string.load_more_tap);
    }

    public void prepareAutoLoad() {
        reset();
        show();
    }

    public void showLoading() {
        onLoading();
    }

    public void startLoading() {
        onLoading();
    }

    public void hideLoading() {
        loading = false;
        progressBar.setVisibility(GONE);
    }

    public void finishLoad(boolean dataEmpty, boolean hasMore) {
        onLoadFinish(dataEmpty, hasMore);
    }

    public void loadFinish(boolean dataEmpty, boolean hasMore) {
        onLoadFinish(dataEmpty, hasMore);
    }

    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        onLoadFinish(dataEmpty, hasMore);
    }

    public void finishLoadMore(boolean dataEmpty, boolean hasMore) {
        onLoadFinish(dataEmpty, hasMore);
    }

    public void showNoMoreData() {
        onLoadFinish(false, false);
    }

    public void showEnd() {
        onLoadFinish(false, false);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void showFooter() {
        show();
    }

    public void showLoadMore() {
        show();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void hideFooter() {
        hide();
    }

    public void hideLoadMore() {
        hide();
    }
}
