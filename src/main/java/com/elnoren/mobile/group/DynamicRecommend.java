/*
 * One recommendation entry: a type number, a puid, and five detail objects of different kinds.
 * Nothing in this class fills or checks them, so any of the five may be null.
 */
package com.elnoren.mobile.group;

public class DynamicRecommend {

    private DynamicGroup dynamicGroup;
    private DynamicNote dynamicNote;
    private DynamicPersonInfo dynamicPersonInfo;
    private DynamicSubject dynamicSubject;
    private DynamicTopic dynamicTopic;
    private String puid;
    private int type;

    public DynamicGroup getDynamicGroup() {
        return dynamicGroup;
    }

    public DynamicNote getDynamicNote() {
        return dynamicNote;
    }

    public DynamicPersonInfo getDynamicPersonInfo() {
        return dynamicPersonInfo;
    }

    public DynamicSubject getDynamicSubject() {
        return dynamicSubject;
    }

    public DynamicTopic getDynamicTopic() {
        return dynamicTopic;
    }

    public String getPuid() {
        return puid;
    }

    public int getType() {
        return type;
    }
}
