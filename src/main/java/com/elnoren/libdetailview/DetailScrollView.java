package com.elnoren.libdetailview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import app.scroll.fling.ScrollSpeedHelper;

/**
 * The scrolling frame of a detail page: a DetailWebView with a ListView (e.g. the replies) under it.
 * ScrollSpeedHelper decides which of them a move scrolls and hands leftover speed on as a fling.
 */
public class DetailScrollView extends ScrollView {

    public ListView listView;

    public DetailScrollView(Context context) {
        super(context);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Joins the page in this frame to it once the frame's views are inflated. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DetailWebView webView = find(this, DetailWebView.class);
        if (webView != null) {
            webView.speedHelper = new ScrollSpeedHelper(this, webView);
        }
    }

    /** The list in this frame (the first ListView found inside it), or null. */
    public ListView getListView() {
        if (listView == null) {
            listView = find(this, ListView.class);
        }
        return listView;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Flings the frame at this speed (px/s, positive scrolls down). */
    public void startFling(int velocityY) {
        fling(velocityY);
    }

    /** Whether the frame can scroll further (-1 up, 1 down). */
    public boolean canScroll(int direction) {
        return canScrollVertically(direction);
    }
}
