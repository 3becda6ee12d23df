/*
 * Extends WebView with two scroll hooks and a text bridge. Touch events give the
 * ScrollGestureListener the finger's movement between successive move events, then a cancel on
 * lift or cancel. overScrollBy passes each content scroll step to the OnScrollListener after the
 * WebView has applied it. Neither hook replaces the WebView's own handling.
 */
package com.fanzhou.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.fanzhou.refresh.PullToRefreshWebView;

import app.web.scroll.ScrollGestureListener;
import app.webview.TextBridge;

/**
 * WebView that reports the finger's scroll steps (positive dy: content moves up) and the end of a
 * drag, so the screen can slide its toolbar along; pages can hand text over through "TextBridge".
 * An OnScrollListener gets every scroll step of the content (overScrollBy).
 */
public class ScrollWebView extends WebView {

    public static final String TEXT_BRIDGE_NAME = "TextBridge";

    /**
     * Either listener may stay null; its hook then does nothing extra.
     */
    public ScrollGestureListener scrollListener2;
    public PullToRefreshWebView.OnScrollListener scrollListener;
    /**
     * Finger position from the previous down or move event, used as the base for the next move's
     * delta.
     */
    public float lastX;
    public float lastY;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener2(ScrollGestureListener listener) {
        this.scrollListener2 = listener;
    }

    public void setOnScrollListener(PullToRefreshWebView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The parent runs first so the scroll is applied before the listener hears of it. Its
        // clamped result is returned unchanged.
        boolean clamped = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return clamped;
    }

    @SuppressLint("JavascriptInterface")
    public void setExtractTextListener(TextBridge.TextListener listener) {
        // A JavaScript interface becomes visible to script only from the next page load, so this
        // must be set before the page that uses it loads.
        addJavascriptInterface(new TextBridge(getContext(), listener), TEXT_BRIDGE_NAME);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollListener2 != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is previous minus current position: a finger moving up 30 px gives
                    // dy = 30, matching content scrolling up.
                    scrollListener2.onScroll(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    scrollListener2.onScrollCancel();
                    break;
                default:
                    break;
            }
        }
        // The event always reaches WebView, so scrolling and taps work whether or not a listener
        // is set.
        return super.onTouchEvent(event);
    }
}
