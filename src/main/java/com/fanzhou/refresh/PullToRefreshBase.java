/*
 * Places a header text above the wrapped view in a vertical layout, and hides the header with a
 * negative top margin equal to its height. onInterceptTouchEvent claims a gesture once the finger
 * moves down past the touch slop while the view is at its top. onTouchEvent then moves the header
 * by half the finger's travel and decides what to do on release. refreshing and dragging are state
 * shared by these methods and by setRefreshing and onRefreshComplete.
 */
package com.fanzhou.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view (getRefreshableView) under a header: pulling the view down from its top
 * shows the header; letting go past the header's height refreshes (the OnRefreshListener is
 * called) until onRefreshComplete. Mode.DISABLED turns pulling off.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public T refreshableView;
    public TextView headerView;
    public int headerHeight;
    public Mode mode = Mode.PULL_FROM_START;
    public OnRefreshListener<T> onRefreshListener;
    public boolean refreshing;
    public boolean dragging;
    public float startY;
    public int touchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header height is 50dp converted to pixels, for example 100 at a density of 2. This
        // one value is both the header's size and the pull needed to refresh.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.parseColor("#999999"));
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // A top margin of minus the header height places the whole header above the visible area.
        setHeaderOffset(-headerHeight);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view is scrolled to its top, so a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header and refreshes, as a pull would. */
    public void setRefreshing() {
        refreshing = true;
        headerView.setText("正在刷新...");
        // A margin of 0 shows the full header, and it stays shown until onRefreshComplete hides it
        // again.
        setHeaderOffset(0);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        dragging = false;
        setHeaderOffset(-headerHeight);
    }

    private void setHeaderOffset(int top) {
        ((LayoutParams) headerView.getLayoutParams()).topMargin = top;
        headerView.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the view is refreshing or disabled, no gesture is taken, so the wrapped view
        // receives every touch.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - startY > touchSlop && isReadyForPull()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once dragging is true, returning it hands the rest of the gesture to onTouchEvent; until
        // then the wrapped view scrolls normally.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Half the finger's travel, so the header moves more slowly than the finger. With a 100 px
        // header, a 240 px drag gives 120 and passes the threshold, while a 100 px drag gives 50
        // and shows half the header at margin -50.
        int pulled = (int) ((ev.getY() - startY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                headerView.setText(pulled >= headerHeight ? "松开刷新" : "下拉刷新");
                // Capped at 0, so pulling further never pushes the header below its natural place.
                setHeaderOffset(Math.min(0, pulled - headerHeight));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pulled >= headerHeight) {
                    setRefreshing();
                } else {
                    // A short pull just hides the header again, and no listener is called.
                    onRefreshComplete();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Told when the user pulled to refresh; implement either form. */
    public interface OnRefreshListener<V extends View> {
        default void onRefresh() {
        }

        /**
         * setRefreshing calls this one-argument form. By default it falls through to the
         * no-argument form, which does nothing unless it is overridden.
         */
        default void onRefresh(PullToRefreshBase<V> refreshView) {
            onRefresh();
        }
    }
}
