package app.core.mobile.media.course;

/** Touches on the course player's picture: a drag there may seek (CourseVideoPlayer). */
public interface OnTouchSurfaceListener {

    void onTouchDown();

    /** The finger went up; needSeek: the drag sought to seekTimePosition (ms). */
    void onTouchUp(boolean needSeek, int seekTimePosition);
}
