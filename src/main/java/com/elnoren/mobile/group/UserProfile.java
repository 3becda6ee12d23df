package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A Serializable, read-only record of a user's profile that holds identity and contact strings,
 * several int hidden flags, a set of counters and two long values. Every field has a getter and
 * none has a setter, so values arrive only by means outside these methods, such as Java
 * deserialization, which restores private fields directly. The class declares no serialVersionUID,
 * so the JVM derives one from the class shape. Adding or removing a field therefore stops older
 * serialized instances from being read back.
 */
public class UserProfile implements Serializable {

    private String dept;
    private String email;
    /**
     * expireTime is a long that getExpireTime returns exactly as stored; it is 0 when never set.
     */
    private long expireTime;
    private String fid;
    /**
     * The hidden fields are ints rather than booleans, and the getters return them unchanged.
     * Callers must agree on which values mean hidden.
     */
    private int hiddenDept;
    private int hiddenEmail;
    private int hiddenName;
    private int hiddenPhone;
    private int hiddenSchoolName;
    private String inviteCode;
    private String inviteCodeUrl;
    private int isShield;
    private int myFriendCount;
    private int myReplyCount;
    private int mySpecialCount;
    private int mySpecialsSubCount;
    /**
     * myStarCount is a float, unlike the other counters, so it can hold a fractional value.
     */
    private float myStarCount;
    private String name;
    private String nick;
    private int openedNoteCount;
    private String phone;
    private String pic;
    private String puid;
    private int replyCount;
    /**
     * rights is a long that getRights returns unchanged; any reading of its value is left to the
     * callers.
     */
    private long rights;
    private String schoolname;
    private int sex;
    private int showQrcode;
    private int status;
    private int topicCount;
    private String uid;

    public String getDept() {
        return dept;
    }

    public String getEmail() {
        return email;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getFid() {
        return fid;
    }

    public int getHiddenDept() {
        return hiddenDept;
    }

    public int getHiddenEmail() {
        return hiddenEmail;
    }

    public int getHiddenName() {
        return hiddenName;
    }

    public int getHiddenPhone() {
        return hiddenPhone;
    }

    public int getHiddenSchoolName() {
        return hiddenSchoolName;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteCodeUrl() {
        return inviteCodeUrl;
    }

    public int getIsShield() {
        return isShield;
    }

    public int getMyFriendCount() {
        return myFriendCount;
    }

    public int getMyReplyCount() {
        return myReplyCount;
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public float getMyStarCount() {
        return myStarCount;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public int getOpenedNoteCount() {
        return openedNoteCount;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getRights() {
        return rights;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public int getSex() {
        return sex;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public int getStatus() {
        return status;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public String getUid() {
        return uid;
    }
}
