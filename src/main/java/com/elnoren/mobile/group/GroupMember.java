/*
 * One group member: name, nick, pic, puid, uid, and the manager and memberType numbers, which come
 * with getters. uid and pic also have setters. topicCount is a String with a setter only, so
 * nothing here reads it back.
 */
package com.elnoren.mobile.group;

public class GroupMember {

    private int manager;
    private int memberType;
    private String name;
    private String nick;
    private String pic;
    private String puid;
    private String uid;
    private String topicCount;

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }

    public void setTopicCount(String topicCount) {
        this.topicCount = topicCount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
