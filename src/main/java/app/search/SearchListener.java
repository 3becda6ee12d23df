/*
 * Callback that delivers a keyword chosen for searching.
 */
package app.search;

public interface SearchListener {
    void onSearch(String keyword);
}
