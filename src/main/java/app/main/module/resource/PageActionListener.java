package app.main.module.resource;

/**
 * Lets a resource page load its first page, or cancel that load.
 */
public interface PageActionListener {
    void onLoadPage();

    void onCancelPage();
}
