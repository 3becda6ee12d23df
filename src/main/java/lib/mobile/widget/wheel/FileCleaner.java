package lib.mobile.widget.wheel;

/**
 * Listeners of a picker wheel.
 */
public class FileCleaner {

    /** Hears a wheel: the item it settled on, each scroll step, and where a scroll stopped. */
    public interface FlowerCallback {
        void onSelected(int position);

        void onScrolled(int position);

        void onScrollStopped(int position);
    }
}
