/*
 * Callbacks that trigger a reload and toggle the refreshing indicator.
 */
package app.home.mainpage.callback;

public interface LoadStateListener{

    void reload();

    void setRefreshing(boolean refreshing);
}
