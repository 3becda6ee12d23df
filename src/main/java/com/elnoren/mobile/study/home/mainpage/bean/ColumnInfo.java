/*
 * Plain Parcelable holder of ten string fields, all public with matching getters and setters.
 * writeToParcel writes them in declaration order, and the protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Adding, removing or reordering a field
 * therefore means changing both methods in the same way.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The content shown by one home-page column item; field1..field4 are free fields of video columns
 * (title, author, date, duration).
 */
public class ColumnInfo implements Parcelable {
    public String title;
    public String author;
    public String thumb;
    public String intro;
    public String issue;
    public String player;
    public String field1;
    public String field2;
    public String field3;
    public String field4;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public String getField4() {
        return field4;
    }

    public void setField4(String field4) {
        this.field4 = field4;
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one; every
     * field starts null.
     */
    public ColumnInfo() {
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    /**
     * Null fields are written as null strings, so a partly filled item round-trips unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.thumb);
        dest.writeString(this.intro);
        dest.writeString(this.issue);
        dest.writeString(this.player);
        dest.writeString(this.field1);
        dest.writeString(this.field2);
        dest.writeString(this.field3);
        dest.writeString(this.field4);
    }

    /**
     * Reads by position, with no field tags, so a mismatch with writeToParcel shifts every later
     * value. For example, skipping the intro read here would put issue's text into intro and each
     * following field one place off.
     */
    protected ColumnInfo(Parcel in) {
        this.title = in.readString();
        this.author = in.readString();
        this.thumb = in.readString();
        this.intro = in.readString();
        this.issue = in.readString();
        this.player = in.readString();
        this.field1 = in.readString();
        this.field2 = in.readString();
        this.field3 = in.readString();
        this.field4 = in.readString();
    }

    /**
     * Android looks up this public static final field by name when unparceling; newArray returns
     * an array of nulls.
     */
    public static final Creator<ColumnInfo> CREATOR = new Creator<ColumnInfo>() {
        @Override
        public ColumnInfo createFromParcel(Parcel source) {
            return new ColumnInfo(source);
        }

        @Override
        public ColumnInfo[] newArray(int size) {
            return new ColumnInfo[size];
        }
    };
}
