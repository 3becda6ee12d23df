/*
 * A mutable bean in which every field is a String with a matching getter and setter, so values are
 * stored and returned as given, without parsing. Numeric-looking values such as page and topicId
 * are also held as strings and must be converted by callers. Every field of a new instance is
 * null.
 */
package com.elnoren.mobile.group.bean;

public class GroupInTopicCache {

    private String cacheContent;
    private String folder_uuid;
    private String groupId;
    private String groupType;
    private String page;
    /**
     * puids is a single String, not a list, so callers must pack any multiple values into it
     * themselves.
     */
    private String puids;
    private String topicId;

    public String getCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(String cacheContent) {
        this.cacheContent = cacheContent;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPuids() {
        return puids;
    }

    public void setPuids(String puids) {
        this.puids = puids;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
