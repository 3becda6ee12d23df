package app.contacts.select;

/**
 * The departments of the account's units, to choose whole departments from (arguments as for ContactSelectFragment).
 */
public class DeptListFragment extends ContactSelectFragment {
}
