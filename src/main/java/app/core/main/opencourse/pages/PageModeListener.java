package app.core.main.opencourse.pages;

/**
 * Told which page of the open-course pager is shown; the page index decides the host's mode.
 */
public interface PageModeListener {
    void onPageModeChanged(int pageIndex);
}
