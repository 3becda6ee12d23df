/*
 * Carries a class's parameters into a course page as a Parcelable. Getters and setters cover seven
 * fields, and the parcel constructor and writeToParcel must agree on field order and types.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开课程页面时传递的班级参数
 */
public class ClazzParams implements Parcelable {
    private String id;
    private String name;
    private String bbsId;
    private String chatid;
    /**
     * Plain ints, so an unset value is 0, and writeInt and readInt carry that 0 across unchanged.
     */
    private int isthirdaq;
    private int isFiled;
    private String personId;

    public ClazzParams() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public int getIsthirdaq() {
        return isthirdaq;
    }

    public void setIsthirdaq(int isthirdaq) {
        this.isthirdaq = isthirdaq;
    }

    public int getIsFiled() {
        return isFiled;
    }

    public void setIsFiled(int isFiled) {
        this.isFiled = isFiled;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: the strings id, name, bbsId and chatid, then the two
        // ints, then personId. The Parcel constructor reads in exactly this sequence.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(bbsId);
        dest.writeString(chatid);
        dest.writeInt(isthirdaq);
        dest.writeInt(isFiled);
        dest.writeString(personId);
    }

    /**
     * Mirrors writeToParcel step by step; reading out of step would shift every later value into
     * the wrong field or read an int where a string was written.
     */
    protected ClazzParams(Parcel in) {
        id = in.readString();
        name = in.readString();
        bbsId = in.readString();
        chatid = in.readString();
        isthirdaq = in.readInt();
        isFiled = in.readInt();
        personId = in.readString();
    }

    /**
     * CREATOR is the static field the platform uses to rebuild ClazzParams from a Parcel; newArray
     * only allocates an empty typed array of the requested size.
     */
    public static final Creator<ClazzParams> CREATOR = new Creator<ClazzParams>() {
        @Override
        public ClazzParams createFromParcel(Parcel source) {
            return new ClazzParams(source);
        }

        @Override
        public ClazzParams[] newArray(int size) {
            return new ClazzParams[size];
        }
    };
}
