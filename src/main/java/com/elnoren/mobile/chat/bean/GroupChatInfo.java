/*
 * Links a group chat's string id to the numeric id and the name of the circle it belongs to; it is
 * a plain holder with a getter and setter for each field and no logic.
 */
package com.elnoren.mobile.chat.bean;

/**
 * The group (circle) a group chat belongs to.
 */
public class GroupChatInfo {
    private String groupChatId;
    private int circleId;
    private String circleName;

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }
}
