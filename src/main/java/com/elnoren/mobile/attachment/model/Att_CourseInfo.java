/*
 * Carries a course attachment as a Parcelable with seven string fields; writeToParcel writes them
 * from id to loginname, and the protected constructor, reached through CREATOR, reads them back in
 * that order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course shared as an attachment: its id, name, teacher, image and address.
 */
public class Att_CourseInfo implements Parcelable {
    private String id;
    private String name;
    private String uname;
    private String imageurl;
    private String surl;
    private String uid;
    private String loginname;

    public Att_CourseInfo() {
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

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    /**
     * Reads id, name, uname, imageurl, surl, uid, loginname, matching the write order; all are
     * strings, so a mismatch swaps values silently instead of failing.
     */
    protected Att_CourseInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        uname = in.readString();
        imageurl = in.readString();
        // Example: surl and uid are adjacent strings, so reading uid before surl would give a
        // course's uid the surl value and its surl the uid value.
        surl = in.readString();
        uid = in.readString();
        loginname = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(uname);
        dest.writeString(imageurl);
        dest.writeString(surl);
        dest.writeString(uid);
        dest.writeString(loginname);
    }

    /**
     * Looked up by the name CREATOR when a course is unmarshalled; newArray builds typed arrays of
     * courses.
     */
    public static final Creator<Att_CourseInfo> CREATOR = new Creator<Att_CourseInfo>() {
        @Override
        public Att_CourseInfo createFromParcel(Parcel in) {
            return new Att_CourseInfo(in);
        }

        @Override
        public Att_CourseInfo[] newArray(int size) {
            return new Att_CourseInfo[size];
        }
    };
}
