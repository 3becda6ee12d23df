/*
 * Turns a picker result Bundle into a de-duplicated list of people. Persons are kept as the
 * objects passed in. A conversation is looked up as a local group, and its owner and members
 * become new ContactPersonInfo objects carrying only a uid. The output follows selection order,
 * with a group's owner before its members.
 */
package app.video.upload;

import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The people a selection result stands for: the picker hands back "selectedItems", persons as they are and
 * conversations (group chats) as their owner and members, each person once.
 */
public class GroupMemberUtils {

    public static ArrayList<ContactPersonInfo> collectSelectedContacts(Bundle args) {
        ArrayList<ContactPersonInfo> result = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        // A null Bundle or a missing key gives an empty list.
        ArrayList<Parcelable> items = args == null ? null : args.getParcelableArrayList("selectedItems");
        if (items == null) {
            return result;
        }
        for (Parcelable item : items) {
            if (item instanceof ContactPersonInfo) {
                ContactPersonInfo person = (ContactPersonInfo) item;
                // Uids already seen, from a person or a group, are skipped, so someone picked
                // directly and also in a picked group appears once, in whichever form came first.
                if (!uids.contains(person.getUid())) {
                    uids.add(person.getUid());
                    result.add(person);
                }
            } else if (item instanceof ConversationInfo) {
                EMGroup group = ChatManager.getGroup(((ConversationInfo) item).getId());
                if (group == null) {
                    // Conversations whose group is not known locally add nobody.
                    continue;
                }
                List<String> members = new ArrayList<>();
                members.add(group.getOwner());
                members.addAll(group.getMembers());
                for (String uid : members) {
                    if (uid != null && !uids.contains(uid)) {
                        uids.add(uid);
                        ContactPersonInfo person = new ContactPersonInfo();
                        person.setUid(uid);
                        result.add(person);
                    }
                }
            }
        }
        return result;
    }
}
