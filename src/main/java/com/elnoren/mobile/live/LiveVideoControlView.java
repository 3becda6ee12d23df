/*
 * Turns touches on a frame into player gestures for a LiveOperationListener. Taps and double taps
 * go through a GestureDetector, while each drag is classified once per touch as a horizontal seek,
 * a vertical brightness drag that starts in the left half, or a vertical volume drag that starts
 * elsewhere. onTouchEvent records the down point and calls detectSwipeDirection until a mode is
 * chosen. After that, handleSwipe reports fractional deltas and moves the reference point, so each
 * callback carries only the step since the last report. Every listener call is null-checked, so
 * the view also works with no listener set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.live.player.LiveOperationListener;

public class LiveVideoControlView extends FrameLayout {
    /**
     * 调节比例断点值
     */
    public static final float SEEK_THRESHOLD = 2.5f;
    public boolean brightnessSwipe;
    public boolean volumeSwipe;
    public boolean horizontalSeek;
    public float downX;
    public float downY;
    /**
     * Read from ViewConfiguration in every constructor. A drag must reach it on either axis before
     * a swipe mode is chosen, so small jitter during a tap is not taken as a swipe.
     */
    public final float touchSlop;
    public LiveOperationListener operationListener;

    public LiveVideoControlView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public LiveVideoControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public LiveVideoControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Built in a field initializer, which runs after the FrameLayout super constructor, so
     * getContext() already returns the view's context.
     */
    public GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector follow the rest of the gesture, which
            // tap and double-tap detection need.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (operationListener != null) operationListener.onDoubleTap();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only once the detector has ruled out a double tap, so a double tap does
            // not also report a single tap.
            if (operationListener != null) operationListener.onSingleTap();
            return super.onSingleTapConfirmed(e);
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The three swipe flags are exclusive. Once one is set by a move, it holds until
        // ACTION_UP or ACTION_CANCEL.
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                if (operationListener != null) operationListener.onTouchStart();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = eventX - downX;
                float offsetY = eventY - downY;
                if (!brightnessSwipe && !volumeSwipe && !horizontalSeek) {
                    detectSwipeDirection(Math.abs(offsetX), Math.abs(offsetY));
                }
                handleSwipe(offsetX, offsetY, eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_UP and ACTION_CANCEL both clear the swipe flags.
                setSwipeState(false, false, false);
                if (operationListener != null) operationListener.onTouchEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                setSwipeState(false, false, false);
                if (operationListener != null) operationListener.onTouchEnd();
                break;
        }

        // Every event also goes to the detector, and its result becomes this view's result;
        // because onDown returns true, the view keeps receiving the move and up events of a touch.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnLiveOperationListener(LiveOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private void detectSwipeDirection(float absX, float absY) {
        if (absX >= touchSlop || absY >= touchSlop) {
            // Horizontal wins whenever absX reaches the slop, even if absY is larger: with slop 8,
            // absX 9 and absY 40 still choose a seek.
            if (absX >= touchSlop)
                setSwipeState(false, false, true);
            else {
                // A vertical drag means brightness only when it started strictly inside the left
                // half. With a width of 1080, downX 539.9 gives brightness, while downX 540 or
                // more, or exactly 0, gives volume.
                if (downX > 0 && downX < getWidth() * .5f)
                    setSwipeState(true, false, false);
                else
                    setSwipeState(false, true, false);
            }
        }
    }

    private void setSwipeState(boolean brightnessSwipe, boolean volumeSwipe, boolean horizontalSeek) {
        this.brightnessSwipe = brightnessSwipe;
        this.volumeSwipe = volumeSwipe;
        this.horizontalSeek = horizontalSeek;
    }

    private void handleSwipe(float offsetX, float offsetY, float eventX, float eventY) {
        if (horizontalSeek) {
            if (Math.abs(offsetX) >= SEEK_THRESHOLD) {
                // Offset as a fraction of the width, positive to the right: a 50 px drag to the
                // right on a 1000 px view reports 0.05. Resetting downX afterwards makes the next
                // report relative to this point.
                float progress = offsetX / getWidth();
                if (operationListener != null)
                    operationListener.onHorizontalSeek(progress);
                downX = eventX;
            }
        } else if (brightnessSwipe) {
            // Screen y grows downward, so the negation makes an upward drag positive: 100 px up on
            // an 800 px tall view gives 0.125. Unlike the seek, there is no threshold here, so
            // every move event reports.
            float delta = -offsetY / getHeight();
            if (operationListener != null)
                operationListener.onBrightnessChange(delta);
            downY = eventY;
        } else if (volumeSwipe) {
            float delta = -offsetY / getHeight();
            if (operationListener != null)
                operationListener.onVolumeChange(delta);
            downY = eventY;
        }
    }
}
