/*
 * Callback through which SearchHistoryFragment reports a recorded keyword to its host.
 */
package app.search;

public interface WordSelectListener {
    void onWordSelected(String keyword);
}
