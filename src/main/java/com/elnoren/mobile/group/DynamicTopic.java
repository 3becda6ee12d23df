package com.elnoren.mobile.group;

public class DynamicTopic {

    private String circleId;
    private String circleName;
    private String id;

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getId() {
        return id;
    }
}
