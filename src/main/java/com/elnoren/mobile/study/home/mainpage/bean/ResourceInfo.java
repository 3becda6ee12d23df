/*
 * Holds descriptive strings for a resource: author, special, journal, live time, two generic
 * fields and a group, each with a getter and setter. It is parcelled as seven strings.
 * RecommendData nests it through writeParcelable and readParcelable, so it travels inside each
 * recommendation item.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceInfo implements Parcelable {

    public String author;
    public String special;
    public String journal;
    public String liveTime;
    public String field1;
    public String field2;
    public String group;

    public String getAuthor() {
        return author;
    }

    public String getField1() {
        return field1;
    }

    public String getField2() {
        return field2;
    }

    public String getGroup() {
        return group;
    }

    public String getJournal() {
        return journal;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public String getSpecial() {
        return special;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setJournal(String journal) {
        this.journal = journal;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    /* Parcelable Start */
    public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
        public ResourceInfo createFromParcel(Parcel in) {
            return new ResourceInfo(in);
        }

        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };

    /**
     * Reads liveTime before journal, matching writeToParcel rather than the field declaration
     * order. The two methods must stay in step; changing the order in only one would put the
     * journal text into liveTime and the reverse.
     */
    public ResourceInfo(Parcel in) {
        author = in.readString();
        special = in.readString();
        liveTime = in.readString();
        journal = in.readString();
        field1 = in.readString();
        field2 = in.readString();
        group = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field is a String, so null values survive the round trip as null and no count or
     * length prefix is needed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author);
        dest.writeString(special);
        dest.writeString(liveTime);
        dest.writeString(journal);
        dest.writeString(field1);
        dest.writeString(field2);
        dest.writeString(group);
    }
    /* Parcelable End */

}
