/*
 * Treats a fling as a back swipe once it passes distance and speed thresholds that are scaled by
 * screen density. On a match it calls four void hooks and then three boolean hooks. It reports the
 * fling as handled if any boolean hook returns true. Every hook does nothing by default.
 */
package app.net.http2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects the swipe-back gesture: a quick, mostly horizontal fling to the right. A screen
 * overrides the hook it uses; every hook hears each swipe.
 */
public class GestureCallback extends GestureDetector.SimpleOnGestureListener {

    private final float minDistance;
    private final float minVelocity;

    /**
     * The thresholds are given in dp and turned into pixels: at density 2 a swipe must travel 160
     * px and reach 600 px/s.
     */
    public GestureCallback(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        minDistance = 80 * density;
        minVelocity = 300 * density;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without both events there is no distance to measure, so the fling is ignored.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // Rejects leftward or short moves, moves whose horizontal travel is under twice the
        // vertical, and slow flings. For example, dx 200 with dy 120 fails because 200 < 240.
        if (dx < minDistance || Math.abs(dx) < 2 * Math.abs(dy) || velocityX < minVelocity) {
            return false;
        }
        onSwipe();
        onGestureBack();
        onGestureDetected();
        onFlingBack();
        boolean handled = onSwipeBack();
        // The non-short-circuit |= runs every boolean hook, even after one has returned true.
        handled |= onBackSwipe();
        handled |= onSwipeRight();
        return handled;
    }

    public void onSwipe() {
    }

    public void onGestureBack() {
    }

    public void onGestureDetected() {
    }

    public void onFlingBack() {
    }

    public boolean onSwipeBack() {
        return false;
    }

    public boolean onBackSwipe() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }
}
