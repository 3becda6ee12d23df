package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fanzhou.widget.ViewSwipeListItem;

/**
 * A list row that slides left to show its delete button (the second child); the listener hears
 * when a slide starts, when the button shows or hides, and when it is tapped.
 */
public class SwipeLeftDeleteItem extends ViewSwipeListItem {

    public OnSwipeListener onSwipeListener;

    public SwipeLeftDeleteItem(Context context) {
        super(context);
    }

    public SwipeLeftDeleteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    public void setCanSlide(boolean canSlide) {
        setSlideable(canSlide);
    }

    /** Hides the delete button; animate is ignored, the row snaps back. */
    public void close(boolean animate) {
        close();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(1).setOnClickListener(v -> {
                if (onSwipeListener != null) {
                    onSwipeListener.onDeleted(this);
                }
            });
        }
    }

    @Override
    public void open() {
        boolean wasOpen = isOpen();
        super.open();
        if (!wasOpen && onSwipeListener != null) {
            onSwipeListener.onShown(this);
        }
    }

    @Override
    public void close() {
        boolean wasOpen = isOpen();
        super.close();
        if (wasOpen && onSwipeListener != null) {
            onSwipeListener.onHidden(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        if (intercept && onSwipeListener != null) {
            onSwipeListener.onSwipeStart(this);
        }
        return intercept;
    }

    public interface OnSwipeListener {
        void onSwipeStart(SwipeLeftDeleteItem view);

        void onShown(SwipeLeftDeleteItem view);

        void onHidden(SwipeLeftDeleteItem view);

        void onDeleted(SwipeLeftDeleteItem view);
    }
}
