package app.contacts.select;

/**
 * The account's followers and followed people (arguments as for ContactSelectFragment).
 */
public class FollowerListFragment extends ContactSelectFragment {
}
