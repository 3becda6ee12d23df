/*
 * Buckets contacts into groups by head pinyin, sorts people inside each group and then the groups
 * themselves, and can flatten the sorted groups back into one list; groupContacts relies on
 * findGroup to reuse a bucket.
 */
package app.contacts;

import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactGrouper {

    /**
     * Linear scan that returns the first group whose head pinyin equals head, or null when none
     * matches.
     */
    public static ContactPersonGroup findGroup(ArrayList<ContactPersonGroup> groups, String head) {
        for(ContactPersonGroup g : groups) {
            if(head.equals(g.getHeadPinyin())) return g;
        }
        return null;
    }

    public static ArrayList<ContactPersonGroup> groupContacts(List<ContactPersonInfo> infos) {
        ArrayList<ContactPersonGroup> all = new ArrayList<>();

        for(ContactPersonInfo info : infos) {
            String head = info.getHeadPinyin();
            // Each contact triggers a scan of the groups built so far, so the cost is contacts
            // times groups; new groups keep first-seen order until the final sort.
            ContactPersonGroup dest = findGroup(all, head);
            if(dest == null) {
                dest = new ContactPersonGroup(head);
                all.add(dest);
            }

            dest.addPersonInfo(info);
        }

        for(ContactPersonGroup g : all)
            g.sortPersonInfo();

        Collections.sort(all);
        return all;
    }

    public static List<ContactPersonInfo> flattenContacts(ArrayList<ContactPersonGroup> groups) {
        List<ContactPersonInfo> results = new ArrayList<>();

        // A null input gives an empty list, never null.
        if(groups == null) return results;

        for(ContactPersonGroup g : groups) {
            for(ContactPersonInfo info : g.getPersonList())
                results.add(info);
        }
        return results;
    }
}
