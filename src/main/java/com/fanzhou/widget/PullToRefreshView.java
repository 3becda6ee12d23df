/*
 * Adapts the base container's refresh callback into one that receives the pulled view itself.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pull-to-refresh container that tells its OnPullRefreshListener which view was pulled.
 */
public class PullToRefreshView extends PullToRefreshBaseView {

    public interface OnPullRefreshListener {
        void onPullRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullRefreshListener(final OnPullRefreshListener listener) {
        // The cast picks the base class's own listener type, since the lambda would also fit the
        // SwipeRefreshLayout overload; a null listener clears the callback.
        setOnRefreshListener(listener == null ? null : (PullToRefreshBaseView.OnRefreshListener) () -> listener.onPullRefresh(this));
    }
}
