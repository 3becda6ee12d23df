/*
 * Wraps a platform GestureDetector with long press off and relays its down, single tap and scroll
 * callbacks to a GestureListener, adding onScrollBegin and onUp. A scrolling flag, cleared on each
 * down and on each lift or cancel, makes onScrollBegin fire once per gesture, just before that
 * gesture's first onScroll. The owning view must pass every touch event to onTouchEvent, which
 * feeds the detector first and only then reports the lift.
 */
package app.reader.lib.pdz.note.board;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detector of the note board: besides the platform's down, tap and scroll it reports where a scroll
 * begins (the first move of a gesture) and where the finger is lifted, which drawing a note needs.
 */
public class DeviceInfo2 {

    public interface GestureListener {
        boolean onDown(MotionEvent e);

        void onUp(MotionEvent e);

        void onScrollBegin(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    /**
     * Every callback is a no-op and every boolean answer is false, so a subclass overrides only
     * the callbacks it needs.
     */
    public static class SimpleGestureListener implements GestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onUp(MotionEvent e) {
        }

        @Override
        public void onScrollBegin(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    private final GestureListener listener;
    private final GestureDetector detector;
    private boolean scrolling;

    public DeviceInfo2(Context context, final GestureListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrolling = false;
                listener.onDown(e);
                // Answering true whatever the listener returns keeps the detector tracking this
                // gesture, so a tap or scroll can follow.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrolling) {
                    scrolling = true;
                    // e1 is the gesture's down event, so the begin point is where the finger
                    // landed, not where the motion passed the touch slop.
                    listener.onScrollBegin(e1);
                }
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        // With long press on, a finger held still past the timeout would stop scroll reports for
        // the rest of that gesture.
        detector.setIsLongpressEnabled(false);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = detector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Cancel counts as a lift too, and it comes after the detector's own callbacks for this
        // event.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onUp(ev);
            scrolling = false;
        }
        // Claiming every down keeps the later moves and the lift coming to this view even when the
        // detector handled nothing.
        return handled || action == MotionEvent.ACTION_DOWN;
    }
}
