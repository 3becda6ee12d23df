package com.fanzhou.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a page's content; dragging it to the right past a third of the width slides it out and
 * tells the listener (which closes the page). With screenEdge only drags that start at the left
 * edge count; forbidSlide turns dragging off.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final float CLOSE_PERCENT = 0.3f;

    public OnSwipeBackListener listener;
    public boolean forbidSlide;
    public boolean screenEdge;
    public int touchSlop;
    public int edgeSize;
    public float downX;
    public float downY;
    public boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    /** Makes the layout fill its parent with dragging on, ready to wrap a page's view. */
    public void setup() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        forbidSlide = false;
    }

    /** Puts the view into this layout and returns the layout, to be used in its place. */
    public View wrap(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
        return this;
    }

    /** Moves the activity's whole window content into this layout; an activity that listens is closed by a swipe. */
    public void attach(Activity activity) {
        if (activity instanceof OnSwipeBackListener) {
            listener = (OnSwipeBackListener) activity;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0 || decor.getChildAt(0) == this) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    public void setCallBackListener(CallBackListener listener) {
        this.listener = listener;
    }

    public void setSwipeListener(final SwipeListener listener) {
        this.listener = listener == null ? null : listener::onSwipeFinish;
    }

    public void setForbidSlide(boolean forbidSlide) {
        this.forbidSlide = forbidSlide;
    }

    public void setScreenEdge(boolean screenEdge) {
        this.screenEdge = screenEdge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (forbidSlide || getChildCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if ((!screenEdge || downX <= edgeSize) && dx > touchSlop && dx > Math.abs(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.max(0, ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (getWidth() > 0 && content.getTranslationX() > getWidth() * CLOSE_PERCENT) {
                    content.animate().translationX(getWidth()).withEndAction(() -> {
                        if (listener != null) {
                            listener.onSwipeBack();
                        }
                    }).start();
                } else {
                    content.animate().translationX(0).start();
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    public interface CallBackListener extends OnSwipeBackListener {
    }

    public interface SwipeListener {
        void onSwipeFinish();
    }
}
