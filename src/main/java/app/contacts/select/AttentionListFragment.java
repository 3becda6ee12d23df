package app.contacts.select;

/**
 * The people the account follows, to choose receivers from (arguments as for ContactSelectFragment).
 */
public class AttentionListFragment extends ContactSelectFragment {
}
