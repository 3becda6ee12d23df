package lib.common.mobile.chat.util;

import android.os.Bundle;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;

/**
 * Reads the persons a contacts picker hands back in its result extras.
 */
public class ContactResultUtil {

    /**
     * The picker returns its checked persons under "selectedPersonItems"; no extras or no list
     * give an empty list.
     */
    public static ArrayList<ContactPersonInfo> collectSelectedContacts(Bundle extras) {
        ArrayList<ContactPersonInfo> persons = new ArrayList<>();
        if (extras == null) {
            return persons;
        }
        ArrayList<ContactPersonInfo> picked = extras.getParcelableArrayList("selectedPersonItems");
        if (picked != null) {
            persons.addAll(picked);
        }
        return persons;
    }
}
