package app.core.main.search;

/**
 * A page that shows the results of a search typed in its host's search bar.
 */
public interface SearchResultView {

    /** The text in the search bar changed (results follow it). */
    void onSearchTextChanged(String text);

    /** The user cancelled the search. */
    void onSearchCanceled();

    /** A search was submitted (the search key on the keyboard). */
    void onSearchEvent(SearchEvent event);
}
