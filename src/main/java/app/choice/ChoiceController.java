package app.choice;

/**
 * The screen that hosts an embedded list or search fragment (a search or picker activity): the
 * fragment tells it when its list or selection changes and when the choice is made, and asks it
 * to restyle its action button.
 */
public interface ChoiceController {
    /** Reloads the host's results. */
    void refresh();

    /** Styles the host's action button for the given kind of item. */
    void applyStyle(int classType);

    /** The fragment's list changed (loaded, filtered or its selection changed). */
    void onListChanged();

    /** The number of selected items is now count. */
    void onSelectCountChanged(int count);

    /** The choice was made: the host ends the search. */
    void finishSearch();
}
