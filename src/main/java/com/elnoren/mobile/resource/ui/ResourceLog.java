package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

import json.JsonParser;

/**
 * One entry of the user's recent records: the resource (kept as JSON), when it was last opened,
 * whether it is pinned (topSign 1) and how often it was opened.
 */
public class ResourceLog {
    public String userId;
    public String cataid;
    public String key;
    public String resourceJson;
    public long updateTime;
    public int topSign;
    public int orderNumber;
    public int recordCount;
    private transient Resource resource;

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
        this.resource = null;
    }

    /**
     * The resource, parsed from its JSON on first use; null when there is no JSON or it can't be
     * parsed.
     */
    public Resource getResource() {
        if (resource == null && resourceJson != null && resourceJson.length() > 0) {
            try {
                resource = JsonParser.getInstance().fromJson(resourceJson, Resource.class);
            } catch (Exception e) {
                resource = null;
            }
        }
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
}
