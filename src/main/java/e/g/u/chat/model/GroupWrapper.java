/*
 * Wraps an EMGroup and caches its fields on first read. List getters hand back copies, and the
 * GroupInfo is built once from the group's description.
 */
package e.g.u.chat.model;

import android.text.TextUtils;

import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;
import app.base.mobile.chat.model.GroupDescription;

public class GroupWrapper {
    public EMGroup group;
    public String groupId;
    public String groupName;
    public String description;
    public int memberCount = -1;
    public String owner;
    public GroupInfo groupInfo;
    public List<String> members;
    public List<String> admins;

    public GroupWrapper(EMGroup group) {
        this.group = group;
    }

    /**
     * A null or empty cache is fetched again from the group. The copy returned keeps callers from
     * changing the cached list.
     */
    public List<String> getAdmins() {
        if (admins == null || admins.isEmpty()) {
            this.admins = group.getAdminList();
        }
        return new ArrayList<>(admins);
    }

    public GroupInfo getGroupInfo() {
        if (groupInfo == null) {
            groupInfo = new GroupInfo();
            groupInfo.loadFromGroup(group);
        }
        return groupInfo;
    }

    /** The group description read as a course chat's description. */
    public GroupDescription getDescriptionInfo() {
        // Parsed again on every call from the cached description text; nothing is cached here.
        return GroupDescription.fromJson(getDescription());
    }

    public String getDescription() {
        if (description == null) {
            description = group.getDescription();
        }
        return description;
    }

    public EMGroup getGroup() {
        return group;
    }

    public String getGroupId() {
        if (groupId == null) {
            groupId = group.getGroupId();
        }
        return groupId;
    }

    /**
     * An empty name counts as not loaded, so a blank cached name is read again from the group.
     */
    public String getGroupName() {
        if (TextUtils.isEmpty(groupName)) {
            groupName = group.getGroupName();
        }
        return groupName;
    }

    /**
     * Not cached: each call reads the group's current maximum.
     */
    public int getMaxUserCount() {
        return group.getMaxUserCount();
    }

    /**
     * Zero or less counts as not loaded, so a group reporting 0 members is asked again on each
     * call.
     */
    public int getMemberCount() {
        if (memberCount <= 0) {
            memberCount = group.getMemberCount();
        }
        return memberCount;
    }

    /**
     * Same rule as getAdmins: reloaded when null or empty and returned as a copy.
     */
    public List<String> getMembers() {
        if (members == null || members.isEmpty()) {
            this.members = group.getMembers();
        }
        return new ArrayList<>(this.members);
    }

    public String getOwner() {
        if (owner == null) {
            owner = group.getOwner();
        }
        return owner;
    }
}
