/*
 * Declares a single callback, onReload, that takes no arguments and returns nothing.
 */
package app.web.scroll;

public interface ReloadListener {
    void onReload();
}
