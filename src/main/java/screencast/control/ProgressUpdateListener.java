package screencast.control;

/**
 * Progress report; time is the list's start stamp, index the item position.
 */
public interface ProgressUpdateListener {
    void onProgressUpdate(long time, int index, boolean playing, int progress, int duration);
}
