package app.core.frame;

/** A fragment that handles back itself while {@link #canGoBack()} (e.g. it has inner pages to go back through). */
public interface BackPressHandler {
    boolean canGoBack();

    void onBackPressed();
}
