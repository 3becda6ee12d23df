/*
 * Carries a meeting note as a Parcelable: writeToParcel writes noteid, notetype, title, userid and
 * shareurl, and the protected constructor, reached through CREATOR, reads them back in that order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shared meeting note: its id, type, title, owner and share address.
 */
public class MeetingNote implements Parcelable {
    private String noteid;
    /**
     * notetype is the only int and sits second in the Parcel, between two strings, so it must be
     * read with readInt at that spot.
     */
    private int notetype;
    private String title;
    private String userid;
    private String shareurl;

    public MeetingNote() {
    }

    public String getNoteid() {
        return noteid;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    public int getNotetype() {
        return notetype;
    }

    public void setNotetype(int notetype) {
        this.notetype = notetype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    /**
     * The order must mirror writeToParcel; reading notetype after title would take the title's
     * string data as the int and shift the remaining strings.
     */
    protected MeetingNote(Parcel in) {
        noteid = in.readString();
        notetype = in.readInt();
        title = in.readString();
        userid = in.readString();
        shareurl = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noteid);
        dest.writeInt(notetype);
        dest.writeString(title);
        dest.writeString(userid);
        dest.writeString(shareurl);
    }

    /**
     * Must stay public static final under the name CREATOR for the platform to find it.
     */
    public static final Creator<MeetingNote> CREATOR = new Creator<MeetingNote>() {
        @Override
        public MeetingNote createFromParcel(Parcel in) {
            return new MeetingNote(in);
        }

        @Override
        public MeetingNote[] newArray(int size) {
            return new MeetingNote[size];
        }
    };
}
