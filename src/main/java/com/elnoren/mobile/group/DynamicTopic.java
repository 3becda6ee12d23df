/*
 * Holds a topic's id, as a long, with its circle's id and name, all read-only.
 */
package com.elnoren.mobile.group;

public class DynamicTopic {

    private int circleId;
    private String circleName;
    private long id;

    public int getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public long getId() {
        return id;
    }
}
