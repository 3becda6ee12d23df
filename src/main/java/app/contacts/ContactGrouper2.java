/*
 * Builds ContactPersonGroup lists from a list of persons, either by handing the persons to
 * ContactGrouper's alphabet grouping or by putting all of them in one untitled group. getInstance
 * creates a shared instance on first use and returns it after that.
 */
package app.contacts;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactGrouper2 {

    public static ContactGrouper2 instance;

    public static ContactGrouper2 getInstance() {
        if (instance == null) {
            instance = new ContactGrouper2();
        }
        return instance;
    }

    public ArrayList<ContactPersonGroup> groupPersons(List<ContactPersonInfo> persons, boolean generateAlphabet) {
        ArrayList<ContactPersonGroup> groupList = new ArrayList<ContactPersonGroup>();
        if (generateAlphabet) {
            ArrayList<ContactPersonGroup> tempList = ContactGrouper.groupContacts(persons);
            groupList.addAll(tempList);

        } else {
            // With no alphabet, a single group with a null title holds a copy of the input list,
            // so later changes to persons do not reach the group.
            ContactPersonGroup group0 = new ContactPersonGroup((String) null);
            ArrayList<ContactPersonInfo> tempList = new ArrayList<ContactPersonInfo>(persons);
            group0.setPersonList(tempList);
            groupList.add(group0);
        }
        return groupList;
    }
    
}
