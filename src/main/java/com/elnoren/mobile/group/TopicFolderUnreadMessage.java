/*
 * Plain mutable holder, not Parcelable, for one folder's unread-message state: user id, group id,
 * folder id, last update time and a flag to cancel the unread reminder. Every field has both a
 * setter and a getter, and unset values stay null, 0 or false.
 */
package com.elnoren.mobile.group;

public class TopicFolderUnreadMessage {

    private long lastUpdateTime;
    private boolean cancelUnreadMsgRemind;
    private String folderId;
    private String groupId;
    private String uid;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setCancelUnreadMsgRemind(boolean cancelUnreadMsgRemind) {
        this.cancelUnreadMsgRemind = cancelUnreadMsgRemind;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isCancelUnreadMsgRemind() {
        return cancelUnreadMsgRemind;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUid() {
        return uid;
    }
}
