package com.fanzhou.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A pull-to-refresh container: pulling its content down from the top calls the listener, and
 * refreshComplete() ends the refresh. Pulling can be switched off.
 */
public class PullToRefreshBaseView extends SwipeRefreshLayout {

    public PullToRefreshBaseView(Context context) {
        super(context);
    }

    public PullToRefreshBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
