package app.contacts.select;

/**
 * The contact selection (departments and people) as the department, group-member and search
 * screens open it: ContactSelectFragment; search() filters it by the keyword typed.
 */
public class ContactSelectFragment2 extends ContactSelectFragment {

    public void search(String keyword) {
        setKeyword(keyword);
    }
}
