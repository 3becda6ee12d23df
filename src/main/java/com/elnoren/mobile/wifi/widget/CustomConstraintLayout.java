/*
 * Layout that watches each touch gesture passing through it and turns off an attached
 * SwipeRefreshLayout once the finger has moved far enough sideways, so horizontal swipes are not
 * taken as pull-to-refresh. dispatchTouchEvent sends down, move and up/cancel events to small
 * handlers that share downX and dragging, then always passes the event on. When the gesture ends,
 * refresh is re-enabled according to canRefresh, which defaults to false.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomConstraintLayout extends ConstraintLayout {

    /**
     * Must be set with setupRefreshLayout before a move or end event arrives, because the handlers
     * call it without a null check.
     */
    public SwipeRefreshLayout refreshLayout;
    public boolean canRefresh;
    public boolean dragging;
    /*手指按下X的坐标*/
    public float downX;

    public CustomConstraintLayout(Context context) {
        this(context, null);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onTouchDown(MotionEvent ev) {
        dragging = false;
        downX = ev.getX();
    }

    private void onTouchMove(MotionEvent ev) {
        float moveX = Math.abs(ev.getX() - downX);
        // 横向滑动时禁用下拉刷新
        if (dragging || moveX >= ViewConfiguration.get(getContext()).getScaledWindowTouchSlop() * 2) {
            dragging = true;
            refreshLayout.setEnabled(false);
        }
    }
    private void onTouchEnd() {
        dragging = false;
        refreshLayout.setEnabled(canRefresh);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchEnd();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }
}
