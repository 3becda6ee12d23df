package app.common.media.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Hears a downward swipe (a pull further than the touch slop, more down than sideways), the
 * gesture that asks for the previous page.
 */
public abstract class CloudManager extends GestureDetector.SimpleOnGestureListener {

    private final int touchSlop;

    public CloudManager(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void onGesture();

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            float dy = e2.getY() - e1.getY();
            float dx = e2.getX() - e1.getX();
            if (dy > touchSlop && dy > Math.abs(dx)) {
                onGesture();
                return true;
            }
        }
        return false;
    }
}
