/*
 * A horizontal row that slides by scrolling its own content, not by moving its children. onMeasure
 * makes the first child as wide as the row, which leaves the second child off to the right. open
 * and close scroll to the menu's width or to 0. The touch methods take over a horizontal drag of
 * more than 20px and let the scroll follow the finger. On release, the row settles open or closed
 * at half the menu's width.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A list row whose first child is its content and whose second child is a menu hidden to the
 * right: dragging the row left reveals the menu, and it stays open past half its width.
 */
public class ViewSwipeListItem extends LinearLayout {

    /**
     * When false, touches pass through untouched and the row stays closed.
     */
    private boolean slideable = true;
    private float downX;
    /**
     * Tracks whether the row rests open; touch handling measures drags from that resting place.
     */
    private boolean open;

    public ViewSwipeListItem(Context context) {
        this(context, null);
    }

    public ViewSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        // Turning sliding off also shuts a row that was open.
        if (!slideable) {
            close();
        }
    }

    private int menuWidth() {
        // The menu's width is 0 when there is no second child or it is not yet laid out, and then
        // opening scrolls nowhere.
        View menu = getChildCount() > 1 ? getChildAt(1) : null;
        return menu == null ? 0 : menu.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The content is re-measured to the row's full width and height, so the menu starts
            // past the right edge.
            content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        open = true;
        scrollTo(menuWidth(), 0);
    }

    public void close() {
        open = false;
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 20) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return super.onTouchEvent(ev);
        }
        // A drag is measured from the resting scroll: the menu width when open, 0 when closed.
        int base = open ? menuWidth() : 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, open with a 200px menu, a down at 300 and a finger now at 350 gives
                // 200+300-350 = 150.
                int x = (int) (base + downX - ev.getX());
                // The scroll is kept between 0 and the menu's width, so the row never slides past
                // either end.
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 200px menu, a release at scroll 120 (over 100) opens the row, while one
                // at 80 closes it.
                if (getScrollX() > menuWidth() / 2) {
                    open();
                } else {
                    close();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
