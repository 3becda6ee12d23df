package app.study.social.contacts.select;

/**
 * Searches the members of the friend groups for the keyword typed (a BackHandler of the search screen).
 */
public class StickManager extends app.contacts.select.ContactSelectFragment {
}
