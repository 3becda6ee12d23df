/*
 * Static in-memory sets of muted group ids and muted user ids, guarded by the class lock. The
 * getters return copies, so callers can iterate without holding the lock. muteGroup and
 * unmuteGroup change the group set and then write the whole group list through
 * NotificationDisabledHelper for the current chat user; muteUser and unmuteUser do the same with
 * the user set. add and saveMutedGroups change memory only.
 */
package app.main.mobile.chat.message;

import android.content.Context;

import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import chat.message.NotificationDisabledHelper;

/**
 * The conversations whose messages bring no notification (no-disturb): group chats and people.
 * Kept in memory for the lists, and stored per user through NotificationDisabledHelper.
 */
public class MuteList {
    /**
     * LinkedHashSet drops duplicate ids and keeps insertion order, which the returned copies keep
     * as well.
     */
    private static final Set<String> groupMutes = new LinkedHashSet<>();
    private static final Set<String> chatMutes = new LinkedHashSet<>();

    /** Adds groups to the muted groups. */
    public static synchronized void add(Collection<String> groupIds) {
        if (groupIds != null) {
            groupMutes.addAll(groupIds);
        }
    }

    public static synchronized List<String> getGroupMutes() {
        return new ArrayList<>(groupMutes);
    }

    public static synchronized List<String> getChatMutes() {
        return new ArrayList<>(chatMutes);
    }

    public static synchronized List<String> getMutedGroups() {
        return new ArrayList<>(groupMutes);
    }

    public static synchronized void addMutedGroup(String groupId) {
        groupMutes.add(groupId);
    }

    public static synchronized void removeMutedGroup(String groupId) {
        groupMutes.remove(groupId);
    }

    /** Replaces the muted groups. */
    public static synchronized void saveMutedGroups(Collection<String> groupIds) {
        // Clear and add run under the same class lock (add is reentrant on it), so no reader sees
        // a half-replaced set; a null argument leaves the set empty.
        groupMutes.clear();
        add(groupIds);
    }

    public static void muteGroup(Context context, String groupId) {
        addMutedGroup(groupId);
        storeGroups(context);
    }

    public static void unmuteGroup(Context context, String groupId) {
        removeMutedGroup(groupId);
        storeGroups(context);
    }

    public static void muteUser(Context context, String uid) {
        // Only the set change is locked; storing runs outside the lock with a fresh copy taken by
        // getChatMutes.
        synchronized (MuteList.class) {
            chatMutes.add(uid);
        }
        NotificationDisabledHelper.setDisabledUsers(context, getChatMutes());
    }

    public static void unmuteUser(Context context, String uid) {
        synchronized (MuteList.class) {
            chatMutes.remove(uid);
        }
        NotificationDisabledHelper.setDisabledUsers(context, getChatMutes());
    }

    private static void storeGroups(Context context) {
        // Written under the user EMClient reports as current at this moment, so the stored list
        // belongs to whoever is logged in when the change is made.
        NotificationDisabledHelper.setDisabledGroupsOf(context, getGroupMutes(), EMClient.getInstance().getCurrentUser());
    }
}
