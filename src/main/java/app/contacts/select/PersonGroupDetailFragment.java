package app.contacts.select;

/**
 * The people of one friend group (arguments as for ContactSelectFragment).
 */
public class PersonGroupDetailFragment extends ContactSelectFragment {
}
