package e.g.r.c.x;

/**
 * Hears a swipe-back gesture.
 */
public interface SwipeListener {

    void onEdgeTouch();

    /** progress 0..1; edge is the edge the swipe started from. */
    void onSwipe(float swipeProgress, int swipeEdge);

    void onSwipeBegin();

    void onSwipeToCloseBefore();
}
