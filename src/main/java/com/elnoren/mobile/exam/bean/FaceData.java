package com.elnoren.mobile.exam.bean;

/**
 * A face picture stored in the cloud: its object id and address.
 */
public class FaceData {
    private String objectId;
    private String http;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }
}
