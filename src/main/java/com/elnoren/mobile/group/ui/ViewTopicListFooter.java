/*
 * Builds the footer under a topic list from three panels: a load-more prompt, a loading indicator
 * and a publish hint, and updateState and showLoading each leave at most one of them shown.
 * updateState picks the panel and collapses the footer to zero height when neither prompt applies.
 * A tap on the load-more panel, when a listener is set and loading is enabled, goes to
 * showLoading, which swaps in the indicator and calls the listener's onLoadMore. reset returns to
 * the normal state, and the footer's pixel height is recorded once after its first layout.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 主题列表底端控件,包含<加载更多>和<发布>提示
 *
 *
 */
public class ViewTopicListFooter extends RelativeLayout {

    public Context context;
    public View rootView;
    public RelativeLayout loadMoreView;
    public RelativeLayout loadingView;
    public RelativeLayout publishHintView;
    /**
     * Receives onLoadMore from showLoading; until it is set, taps on the load-more panel do
     * nothing.
     */
    public LoadMoreListener listener;
    /**
     * Last value passed to updateState; reset reuses it, and the load-more tap is ignored while it
     * is false.
     */
    public boolean loadMoreEnabled;
    public int state;//控件当前所处状态, 分为STATE_NORMAL|STATE_LOADING两种状态
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;

    public ViewTopicListFooter(Context context) {
        super(context);
        init(context);
    }

    public ViewTopicListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewTopicListFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added with RelativeLayout params, so updateState can
        // later cast rootView.getLayoutParams() to RelativeLayout.LayoutParams and change its
        // height.
        rootView = inflater.inflate(R.layout.topic_list_footer, null);
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        findViews(rootView);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Records the footer's pixel height from the first layout pass only; the listener
                // removes itself, so later height changes, such as the collapse to 0 in
                // updateState, do not overwrite it.
                height = getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Passing a null listener still marks the footer clickable, so taps on its empty area are
        // consumed with no action.
        ViewTopicListFooter.this.setOnClickListener(null);
    }

    private void findViews(View rootView) {
        loadMoreView = (RelativeLayout) rootView.findViewById(R.id.rlLoadMore);
        // All three panels start hidden, so the footer shows nothing until updateState or
        // showLoading chooses one.
        loadMoreView.setVisibility(GONE);
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener check comes first because showLoading calls listener.onLoadMore
                    // without checking it.
                    if (!isLoadMoreEnabled()) return;
                    showLoading();
                }
            }
        });

        loadingView = (RelativeLayout) rootView.findViewById(R.id.rlLoading);
        loadingView.setVisibility(GONE);

        publishHintView = (RelativeLayout) rootView.findViewById(R.id.rlPublishHint);
        publishHintView.setVisibility(GONE);
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * When neither load more nor the publish hint is enabled, the root height drops to 0 so the
     * footer takes no space; the other paths restore WRAP_CONTENT. The lists call this from their
     * scroll callback, which runs inside their layout, so the root asks for a new layout only when
     * its height changes (else every layout would ask for the next one, without end).
     */
    public void updateState(boolean loadMoreEnabled, boolean publishHintEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        // The cast holds because init added rootView with RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        int oldHeight = layoutParams.height;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        if (loadMoreEnabled) {
            publishHintView.setVisibility(GONE);
            loadingView.setVisibility(GONE);
            loadMoreView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(GONE);
            loadMoreView.setVisibility(GONE);
            if (publishHintEnabled) {
                publishHintView.setVisibility(VISIBLE);
            } else {
                publishHintView.setVisibility(GONE);
                layoutParams.height = 0;
            }
        }
        if (layoutParams.height != oldHeight) {
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置发布提示文本
     */
    public void setPublishHint(String text) {
        TextView tvPublishHint = (TextView) publishHintView.findViewById(R.id.tvPublishHint);
        tvPublishHint.setText(text);
    }

    /**
     * 重置初始状态
     */
    public void reset() {
        // Passing false for the publish hint means that, when load more is off, the footer
        // collapses; e.g. after updateState(false, true) a reset hides the hint and drops the
        // height from WRAP_CONTENT to 0.
        state = STATE_NORMAL;
        updateState(loadMoreEnabled, false);
    }


    /**
     * 显示正在加载的进度条
     */
    public void showLoading() {
        // The state changes before the listener is notified, so a getState call made from inside
        // onLoadMore already sees STATE_LOADING.
        state = STATE_LOADING;
        loadMoreView.setVisibility(GONE);
        publishHintView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        listener.onLoadMore();
    }

    /**
     * 获取当前所处状态
     */
    public int getState() {
        return state;
    }


    /**
     * 设置回调
     */
    public void setTopicListFooterListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Zero until the first layout has run; it is set by the one-shot listener registered in init.
     */
    public int height;

}
