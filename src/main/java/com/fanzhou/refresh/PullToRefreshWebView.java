package com.fanzhou.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.fanzhou.ui.ScrollWebView;

/**
 * A web view (a ScrollWebView) that refreshes when pulled down from its top. OnScrollListener gets
 * each scroll step of such a web view, with the arguments of View.overScrollBy.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public interface OnScrollListener {
        void onScrollChanged(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                             int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollWebView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }
}
