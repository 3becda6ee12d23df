package com.elnoren.mobile.forward;

/**
 * A group (circle) a topic is forwarded to.
 */
public class SourceCircle {
    private String circleId;
    private String uuid;

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
