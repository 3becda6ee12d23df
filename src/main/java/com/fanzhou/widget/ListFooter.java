package com.fanzhou.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer of a paged list. Its status: {@link #STATUS_READY} (more can be loaded; reaching
 * or tapping the footer loads), {@link #STATUS_LOADING}, or {@link #STATUS_DISABLED} (nothing
 * more to load, or loading is off). Loading calls the {@link OnLoadMoreListener}; the list calls
 * one of the show... methods when the page has come.
 */
public class ListFooter extends LinearLayout {

    public static final int STATUS_READY = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_DISABLED = 2;

    public View contentView;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private int status = STATUS_DISABLED;
    private String hint = "点击加载更多";
    private OnLoadMoreListener onLoadMoreListener;

    public ListFooter(Context context) {
        this(context, null);
    }

    public ListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        content.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        hintView = new TextView(context);
        hintView.setTextColor(Color.parseColor("#999999"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setPadding(pad / 2, 0, 0, 0);
        content.addView(progressBar);
        content.addView(hintView);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentView = content;
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        updateState();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public int getStatus() {
        return status;
    }

    /** On: ready to load more (the footer shows); off: disabled (the footer hides). */
    public void setLoadEnable(boolean enable) {
        status = enable ? STATUS_READY : STATUS_DISABLED;
        hint = "点击加载更多";
        updateState();
    }

    /** Loads the next page when ready: shows loading and calls the listener. */
    public void loadMore() {
        if (status != STATUS_READY) {
            return;
        }
        showLoading();
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void performLoadMore() {
        loadMore();
    }

    public void startLoad() {
        loadMore();
    }

    public void startLoadMore() {
        loadMore();
    }

    public void showLoading() {
        status = STATUS_LOADING;
        hint = "正在加载...";
        updateState();
    }

    /** The page has come and more may follow. */
    public void showLoadMore() {
        setLoadEnable(true);
    }

    /** The load is over and the next page may be asked for. */
    public void hideLoading() {
        setLoadEnable(true);
    }

    public void showIdle() {
        setLoadEnable(true);
    }

    public void showComplete() {
        setLoadEnable(true);
    }

    public void showLoadComplete() {
        setLoadEnable(true);
    }

    public void loadComplete() {
        setLoadEnable(true);
    }

    public void finishLoad() {
        setLoadEnable(true);
    }

    /** Nothing more to load: says so and stops loading. */
    public void showNoMore() {
        showMessage("没有更多了");
    }

    public void noMoreData() {
        showNoMore();
    }

    public void showNoMoreData() {
        showNoMore();
    }

    public void showEnd() {
        showNoMore();
    }

    /** Nothing more to load, with this message. */
    public void showEnd(String message) {
        showMessage(message);
    }

    public void showEndText(String message) {
        showMessage(message);
    }

    public void finishLoading() {
        finishLoad();
    }

    /** Loading failed: says so; a tap tries again. */
    public void showError() {
        status = STATUS_READY;
        hint = "加载失败，点击重试";
        updateState();
    }

    /** Shows the message in the footer, with loading off. */
    public void showMessage(String message) {
        status = STATUS_DISABLED;
        hint = message;
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        hintView.setText(message);
        contentView.setVisibility(VISIBLE);
    }

    public void setHint(String hint) {
        this.hint = hint;
        updateState();
    }

    public void hideFooter() {
        contentView.setVisibility(GONE);
    }

    public void hide() {
        hideFooter();
    }

    public void showFooter() {
        contentView.setVisibility(VISIBLE);
    }

    public void reset() {
        setLoadEnable(true);
    }

    public void resetFooter() {
        reset();
    }

    /** Shows the views of the current status. */
    public void updateState() {
        progressBar.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
        hintView.setText(hint);
        contentView.setVisibility(status == STATUS_DISABLED ? GONE : VISIBLE);
    }

    public void refreshState() {
        updateState();
    }

    public void update() {
        updateState();
    }

    public void onBind() {
        updateState();
    }

    /** Called when the footer starts loading the next page. */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
