// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups of the IM service. They live in this process (there is no IM server here): the groups
 * the service knows are kept in {@link #serverGroups}, where the app server's stand-in registers a
 * group chat it creates ({@link #registerGroup}); the groups the user is in are the local copy.
 */
public class EMGroupManager {
    private static final Map<String, EMGroup> serverGroups = new LinkedHashMap<>();
    private final Map<String, EMGroup> local = new LinkedHashMap<>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final EMClient client;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** Makes a group known to the IM service (the app server creates group chats through it). */
    public static EMGroup registerGroup(String groupId, String groupName, String owner, List<String> members) {
        synchronized (serverGroups) {
            EMGroup g = new EMGroup(groupId, groupName, owner);
            if (members != null) {
                for (String m : members) {
                    if (m != null && !m.equals(owner) && !g.members.contains(m)) {
                        g.members.add(m);
                    }
                }
            }
            serverGroups.put(groupId, g);
            return g;
        }
    }

    /** Adds users to a group on the IM service (as the app server does); null when the service knows no such group. */
    public static EMGroup addMembers(String groupId, List<String> users) {
        EMGroup g = server(groupId);
        if (g != null) {
            synchronized (g) {
                for (String u : users) {
                    if (u != null && !g.contains(u)) {
                        g.members.add(u);
                    }
                }
            }
        }
        return g;
    }

    /** Takes users out of a group on the IM service (as the app server does); null when the service knows no such group. */
    public static EMGroup removeMembers(String groupId, List<String> users) {
        EMGroup g = server(groupId);
        if (g != null) {
            for (String u : users) {
                g.remove(u);
            }
        }
        return g;
    }

    /** Changes a group's name and description on the IM service (as the app server does); null keeps a value. */
    public static EMGroup changeGroupInfo(String groupId, String groupName, String description) {
        EMGroup g = server(groupId);
        if (g != null) {
            synchronized (g) {
                if (groupName != null) {
                    g.groupName = groupName;
                }
                if (description != null) {
                    g.description = description;
                }
            }
        }
        return g;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groupId == null ? null : local.get(groupId);
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<>(local.values());
    }

    /** Reloads the local copy of the groups the user is in. */
    public void loadAllGroups() {
        try {
            getJoinedGroupsFromServer();
        } catch (HyphenateException ignored) {
            // not logged in: the local copy stays as it is
        }
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        String me = requireUser();
        List<EMGroup> out = new ArrayList<>();
        synchronized (serverGroups) {
            for (EMGroup g : serverGroups.values()) {
                if (g.contains(me)) {
                    out.add(g);
                }
            }
        }
        synchronized (this) {
            local.clear();
            for (EMGroup g : out) {
                local.put(g.groupId, g);
            }
        }
        return out;
    }

    /** The group as the service has it, or null when the service knows no such group. */
    public EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
        String me = requireUser();
        EMGroup g = server(groupId);
        if (g == null) {
            return null;
        }
        if (g.contains(me)) {
            synchronized (this) {
                local.put(groupId, g);
            }
        }
        return g;
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return getGroupFromServer(groupId, false);
    }

    public EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
        EMGroup g = existing(groupId);
        List<String> all = g.getMembers();
        int start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int end = Math.min(all.size(), start + pageSize);
        return new EMCursorResult<>(new ArrayList<>(all.subList(Math.min(start, end), end)),
                end < all.size() ? String.valueOf(end) : null);
    }

    public List<String> fetchGroupMuteList(String groupId, int pageNum, int pageSize) throws HyphenateException {
        List<String> all = existing(groupId).getMuteList();
        int start = Math.max(0, pageNum - 1) * pageSize;
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + pageSize)));
    }

    public EMGroup muteGroupMembers(String groupId, List<String> members, long duration) throws HyphenateException {
        EMGroup g = managed(groupId);
        synchronized (g) {
            for (String m : members) {
                if (!g.muted.contains(m)) {
                    g.muted.add(m);
                }
            }
        }
        for (EMGroupChangeListener l : listeners) {
            l.onMuteListAdded(groupId, members, duration);
        }
        return g;
    }

    public EMGroup unMuteGroupMembers(String groupId, List<String> members) throws HyphenateException {
        EMGroup g = managed(groupId);
        synchronized (g) {
            g.muted.removeAll(members);
        }
        for (EMGroupChangeListener l : listeners) {
            l.onMuteListRemoved(groupId, members);
        }
        return g;
    }

    public EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException {
        EMGroup g = owned(groupId);
        synchronized (g) {
            if (!g.contains(admin)) {
                throw new HyphenateException(EMError.INVALID_PARAM, admin + " is not in the group");
            }
            g.members.remove(admin);
            if (!g.admins.contains(admin) && !admin.equals(g.owner)) {
                g.admins.add(admin);
            }
        }
        for (EMGroupChangeListener l : listeners) {
            l.onAdminAdded(groupId, admin);
        }
        return g;
    }

    public EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException {
        EMGroup g = owned(groupId);
        synchronized (g) {
            if (g.admins.remove(admin)) {
                g.members.add(admin);
            }
        }
        for (EMGroupChangeListener l : listeners) {
            l.onAdminRemoved(groupId, admin);
        }
        return g;
    }

    public void removeUserFromGroup(String groupId, String user) throws HyphenateException {
        EMGroup g = managed(groupId);
        if (user.equals(g.owner)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the owner can't be removed");
        }
        g.remove(user);
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        String me = requireUser();
        EMGroup g = existing(groupId);
        if (me.equals(g.owner)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the owner can't leave the group");
        }
        g.remove(me);
        synchronized (this) {
            local.remove(groupId);
        }
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        EMGroup g = owned(groupId);
        synchronized (serverGroups) {
            serverGroups.remove(groupId);
        }
        synchronized (this) {
            local.remove(groupId);
        }
        for (EMGroupChangeListener l : listeners) {
            l.onGroupDestroyed(groupId, g.groupName);
        }
    }

    public void joinGroup(String groupId) throws HyphenateException {
        String me = requireUser();
        EMGroup g = server(groupId);
        if (g == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
        }
        synchronized (g) {
            if (g.contains(me)) {
                throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, "already in group " + groupId);
            }
            g.members.add(me);
        }
        synchronized (this) {
            local.put(groupId, g);
        }
    }

    public EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
        EMGroup g = owned(groupId);
        String old;
        synchronized (g) {
            if (!g.contains(newOwner)) {
                throw new HyphenateException(EMError.INVALID_PARAM, newOwner + " is not in the group");
            }
            old = g.owner;
            g.remove(newOwner);
            g.members.add(old);
            g.owner = newOwner;
        }
        for (EMGroupChangeListener l : listeners) {
            l.onOwnerChanged(groupId, newOwner, old);
        }
        return g;
    }

    void clear() {
        synchronized (this) {
            local.clear();
        }
    }

    private String requireUser() throws HyphenateException {
        String me = client.getCurrentUser();
        if (me == null || me.isEmpty()) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return me;
    }

    private static EMGroup server(String groupId) {
        synchronized (serverGroups) {
            return serverGroups.get(groupId);
        }
    }

    private EMGroup existing(String groupId) throws HyphenateException {
        requireUser();
        EMGroup g = server(groupId);
        if (g == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
        }
        return g;
    }

    /** The group, when the user is its owner or an admin. */
    private EMGroup managed(String groupId) throws HyphenateException {
        String me = requireUser();
        EMGroup g = existing(groupId);
        if (!me.equals(g.owner) && !g.getAdminList().contains(me)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "not an admin of " + groupId);
        }
        return g;
    }

    /** The group, when the user is its owner. */
    private EMGroup owned(String groupId) throws HyphenateException {
        String me = requireUser();
        EMGroup g = existing(groupId);
        if (!me.equals(g.owner)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "not the owner of " + groupId);
        }
        return g;
    }
}
