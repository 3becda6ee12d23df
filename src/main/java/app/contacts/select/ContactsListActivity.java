package app.contacts.select;

/**
 * The contact list to choose people and departments from (arguments as for ContactSelectFragment), as the notice, group and web screens open it.
 */
public class ContactsListActivity extends ContactSelectFragment {
}
