// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** A group chat: its owner, admins, members and muted members. */
public class EMGroup {
    final String groupId;
    String groupName;
    String description = "";
    String owner;
    final List<String> admins = new ArrayList<>();
    final List<String> members = new ArrayList<>();
    final List<String> muted = new ArrayList<>();
    int maxUsers = 2000;

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    /** Members other than the owner and the admins. */
    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public synchronized List<String> getAdminList() {
        return new ArrayList<>(admins);
    }

    public synchronized List<String> getMuteList() {
        return new ArrayList<>(muted);
    }

    /** Everyone in the group, owner and admins included. */
    public synchronized int getMemberCount() {
        return members.size() + admins.size() + (owner != null ? 1 : 0);
    }

    public int getMaxUserCount() {
        return maxUsers;
    }

    synchronized boolean contains(String user) {
        return user != null && (user.equals(owner) || admins.contains(user) || members.contains(user));
    }

    synchronized void remove(String user) {
        admins.remove(user);
        members.remove(user);
        muted.remove(user);
    }

    @Override
    public String toString() {
        return groupName;
    }
}
