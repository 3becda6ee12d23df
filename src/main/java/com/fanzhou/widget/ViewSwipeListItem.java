package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A list row whose children reach past its right edge: the content (first child) is laid out as
 * LinearLayout lays it out, so a negative right margin an adapter sets on it makes it wider than the
 * row with its actions at the end; a further child (a menu) is measured at its own width and sits
 * after it. Dragging the row left reveals what lies past the edge, and it stays open past half that.
 */
public class ViewSwipeListItem extends LinearLayout {

    private boolean slideable = true;
    private float downX;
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
        if (!slideable) {
            close();
        }
    }

    private int menuWidth() {
        View last = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        return last == null ? 0 : Math.max(0, last.getRight() - getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // LinearLayout leaves a child after a full-width content no room; a menu takes its own width.
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                        menu.getLayoutParams().width),
                        MeasureSpec.makeMeasureSpec(menu.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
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
        int base = open ? menuWidth() : 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) (base + downX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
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
