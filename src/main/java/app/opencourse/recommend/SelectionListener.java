package app.opencourse.recommend;

/**
 * Told when the selection (or the selected page) of a video list changes.
 */
public interface SelectionListener {
    void onSelectedCountChanged(int selectedCount);
}
