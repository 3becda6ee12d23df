/*
 * Footer for a reply list that shows a load-more text, a loading spinner row or a no-more text. A
 * tap anywhere on the footer calls showLoading unless no listener is set, a load is already
 * running or load-more is disabled. showLoading sets the LOADING state, calls the LoadMoreListener
 * and shows the spinner. setLoadMoreEnable chooses between load-more and no-more, and reset or
 * onLoadComplete return to NORMAL with the current flag.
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
 * 回复列表底部控件
 *
 *
 */
public class ViewTopicReplyListFooter extends RelativeLayout {

    public Context context;
    public View rootView;
    public TextView loadMoreView;
    public RelativeLayout loadingView;
    public TextView noMoreView;
    public LoadMoreListener listener;
    public boolean loadMoreEnabled;
    public int state;//控件所处状态,提供两种:STATE_NORMAL|STATE_LOADING
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;

    public ViewTopicReplyListFooter(Context context) {
        super(context);
        init(context);
    }

    public ViewTopicReplyListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewTopicReplyListFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @SuppressWarnings("deprecation")
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.topic_reply_list_footer, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        findViews(rootView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The LOADING check stops repeated taps from starting a second load before
                    // reset or onLoadComplete runs.
                    if (getState() == STATE_LOADING) return;
                    if (!isLoadMoreEnabled()) return;
                    showLoading();
                }
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    private void findViews(View rootView) {
        loadMoreView = (TextView) rootView.findViewById(R.id.tvLoadMore);
        // All three views start hidden, so nothing shows until setLoadMoreEnable or reset is
        // called.
        loadMoreView.setVisibility(GONE);

        loadingView = (RelativeLayout) rootView.findViewById(R.id.rlLoading);
        loadingView.setVisibility(GONE);

        noMoreView = (TextView) rootView.findViewById(R.id.tvNoMore);
        noMoreView.setVisibility(GONE);
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreText(String text) {
        loadMoreView.setText(text);
    }

    public void setNoMoreText(String text) {
        noMoreView.setText(text);
    }

    /**
     * 设置是否可用
     */
    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnabled = enable;
        loadingView.setVisibility(GONE);
        noMoreView.setVisibility(GONE);
        // When enabled, only the load-more text shows; when disabled, only the no-more text shows.
        // The spinner is hidden in both cases.
        if (enable) {
            loadMoreView.setVisibility(VISIBLE);
        } else {
            loadMoreView.setVisibility(GONE);
            loadingView.setVisibility(GONE);
            noMoreView.setVisibility(VISIBLE);
        }
    }


    /**
     * 重置
     */
    public void reset() {
        state = STATE_NORMAL;
        // Reapplies the stored flag, so the spinner is replaced by load-more or no-more according
        // to the last setLoadMoreEnable call.
        setLoadMoreEnable(loadMoreEnabled);
    }


    /** A page has arrived: back to the normal state. */
    public void onLoadComplete() {
        reset();
    }

    public void setHintText(String text) {
        // The hint is shown in the no-more view.
        setNoMoreText(text);
    }

    /**
     * 显示加载中提示
     */
    public void showLoading() {
        state = STATE_LOADING;
        // The listener is called before the views switch and with no null check, so it must be set
        // when this is called directly.
        listener.onLoadMore();
        loadMoreView.setVisibility(GONE);
        noMoreView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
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
    public void setTopicReplyListFooterListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Height from the first layout pass; 0 until then and not refreshed afterwards.
     */
    public int height;
}
