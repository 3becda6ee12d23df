/*
 * Parcelable record of a note: title, content and its creator's id and name, all Strings with
 * getters only. writeToParcel and the Parcel constructor use the order content, creator id,
 * creator name, title; since every field is a String, a mismatch would not fail but would silently
 * swap values.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Note4ReplyMe implements Parcelable {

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

    public Note4ReplyMe() {
    }

    /**
     * Used by CREATOR; readString gives back null for a field that was written as null.
     */
    protected Note4ReplyMe(Parcel in) {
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

    public static final Creator<Note4ReplyMe> CREATOR = new Creator<Note4ReplyMe>() {
        @Override
        public Note4ReplyMe createFromParcel(Parcel in) {
            return new Note4ReplyMe(in);
        }

        @Override
        public Note4ReplyMe[] newArray(int size) {
            return new Note4ReplyMe[size];
        }
    };
}
