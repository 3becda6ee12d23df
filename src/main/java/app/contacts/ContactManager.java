package app.contacts;

import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;

import java.util.List;

/**
 * The contacts (friends, followers, friend groups, remarks) of the account, as most callers name
 * it: SessionManager under the name ContactManager, sharing its cache.
 */
public class ContactManager extends SessionManager {

    private static ContactManager contactManager;

    public ContactManager(Context context) {
        super(context);
    }

    public static ContactManager getInstance(Context context) {
        if (contactManager == null) {
            contactManager = new ContactManager(context.getApplicationContext());
        }
        return contactManager;
    }

    /** A copy of the cached friend groups. */
    public static List<PersonGroup> copyOfGroups() {
        return getGroups();
    }

    /** Forgets every cached contact and group (e.g. when the account changes). */
    public static void resetCache() {
        clearCache();
    }

    /** type 1: the people the account follows; otherwise the pages of contacts loaded so far. */
    public List<ContactPersonInfo> getFriendsByType(int type) {
        return getNamedContacts(type);
    }

    /** The remark the account gave the person with this uid, else the given name. */
    public String getDisplayName(String uid, String defName) {
        return getRemarkOrDefaultByUid(uid, defName);
    }
}
