package app.contacts.select;

/**
 * Searches all contacts for the keyword typed (a BackHandler of the search screen).
 */
public class SearchPersonFragment extends ContactSelectFragment {
}
