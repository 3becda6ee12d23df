/*
 * One cached page of the dynamic list, identified by dynamic type, group id, page number and a
 * puids string, with the page's content held as one string. Every field is a plain mutable
 * property that starts null or 0.
 */
package com.elnoren.mobile.note.bean;

/**
 * 动态列表的一页缓存（表 dynamic_cache）。
 */
public class DynamicCache {
    private int dynamicType;
    private String groupId;
    private int page;
    private String puids;
    /**
     * The page is stored as a single string; this class does not parse or check it.
     */
    private String cacheContent;

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getPuids() {
        return puids;
    }

    public void setPuids(String puids) {
        this.puids = puids;
    }

    public String getCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(String cacheContent) {
        this.cacheContent = cacheContent;
    }
}
