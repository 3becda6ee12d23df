package app.contacts.select;

/**
 * The members of a friend group (arguments as for ContactSelectFragment).
 */
public class GroupMemberFragment extends ContactSelectFragment {
}
