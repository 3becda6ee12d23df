package app.contacts.select;

import com.elnoren.mobile.group.Group;

/**
 * The pickers' search: a picker that lists groups implements SearchTextListener to take a group
 * picked from its list or search results.
 */
public class ContactSearchHelper {

    public interface SearchTextListener {
        void onGroupSelected(Group group);
    }
}
