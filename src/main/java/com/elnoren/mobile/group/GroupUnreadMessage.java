/*
 * Pairs a group's id and name with a last update time held as a long. Each field has both a getter
 * and a setter.
 */
package com.elnoren.mobile.group;

public class GroupUnreadMessage {

    private String groupId;
    private String groupName;
    private long lastUpdateTime;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
