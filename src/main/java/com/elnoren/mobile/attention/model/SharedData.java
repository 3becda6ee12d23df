/*
 * Carries one shared resource between Android components as a Parcelable: writeToParcel writes the
 * five strings and then the two ints, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The public fields and their getters and setters give access to the
 * same values.
 */
package com.elnoren.mobile.attention.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource shared by a person the user follows.
 */
public class SharedData implements Parcelable {
    public String uid;
    public String uname;
    public String title;
    public String bookuid;
    public String interfdetailurl;
    public int type;
    public int source;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookuid() {
        return bookuid;
    }

    public void setBookuid(String bookuid) {
        this.bookuid = bookuid;
    }

    public String getInterfdetailurl() {
        return interfdetailurl;
    }

    public void setInterfdetailurl(String interfdetailurl) {
        this.interfdetailurl = interfdetailurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public SharedData() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the format of the parcel: it must match the reads in the
        // Parcel constructor field for field, or values land in the wrong fields.
        dest.writeString(this.uid);
        dest.writeString(this.uname);
        dest.writeString(this.title);
        dest.writeString(this.bookuid);
        dest.writeString(this.interfdetailurl);
        dest.writeInt(this.type);
        dest.writeInt(this.source);
    }

    /**
     * Reached through CREATOR.createFromParcel; it reads the strings and then the ints in the
     * order writeToParcel wrote them.
     */
    protected SharedData(Parcel in) {
        this.uid = in.readString();
        this.uname = in.readString();
        this.title = in.readString();
        this.bookuid = in.readString();
        this.interfdetailurl = in.readString();
        this.type = in.readInt();
        this.source = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild a SharedData from a Parcel; newArray
     * returns an array of the given size with every slot null.
     */
    public static final Creator<SharedData> CREATOR = new Creator<SharedData>() {
        @Override
        public SharedData createFromParcel(Parcel source) {
            return new SharedData(source);
        }

        @Override
        public SharedData[] newArray(int size) {
            return new SharedData[size];
        }
    };
}
