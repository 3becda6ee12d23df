package app.study.social.contacts.select;

/**
 * The phone's contacts, to choose people from or invite (SystemContactsFragment as the contact screens name it).
 */
public class PersonSelectFragment extends app.contacts.select.SystemContactsFragment {
}
