/*
 * Declares two callbacks: one for a scroll that reports two float distances, and one for the
 * scroll being cancelled.
 */
package app.web.scroll;

public interface ScrollGestureListener {

    void onScroll(float dsitanceX,float dsitance);

    void onScrollCancel();
}
