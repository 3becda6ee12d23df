package lib.study.contacts.ui.select;

/**
 * The contact list to choose receivers from (ContactSelectFragment as the notice receiver screen names it).
 */
public class ContactsListFragment extends app.contacts.select.ContactSelectFragment {
}
