/*
 * Holder for one home-page entry of a user, identified by userId, cataid and key. The resource
 * itself is kept as a JSON string in resourceJson, and parsing it is left to callers. Unset
 * strings are null and updateTime is 0.
 */
package com.elnoren.mobile.resource.home;

/**
 * A resource pinned on the home page of a user, kept as JSON.
 */
public class HomeResource {
    public String userId;
    public String cataid;
    public String key;
    public String resourceJson;
    public long updateTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
