/*
 * Parcelable record of a notice with the same four String fields, getters and parcel order as
 * Note4ReplyMe: content, creator id, creator name, title.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Notice4ReplyMe implements Parcelable {

    private String content;
    private String creater_id;
    private String creater_name;
    private String title;

    public String getContent() {
        return content;
    }

    public String getCreater_id() {
        return creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public String getTitle() {
        return title;
    }

    public Notice4ReplyMe() {
    }

    /**
     * Must read in the order writeToParcel writes; swapping two reads here would not throw but
     * would exchange the two values, and a null written by writeString comes back as null.
     */
    protected Notice4ReplyMe(Parcel in) {
        content = in.readString();
        creater_id = in.readString();
        creater_name = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(creater_id);
        dest.writeString(creater_name);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notice4ReplyMe> CREATOR = new Creator<Notice4ReplyMe>() {
        @Override
        public Notice4ReplyMe createFromParcel(Parcel in) {
            return new Notice4ReplyMe(in);
        }

        @Override
        public Notice4ReplyMe[] newArray(int size) {
            return new Notice4ReplyMe[size];
        }
    };
}
