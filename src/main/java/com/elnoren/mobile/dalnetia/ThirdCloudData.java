/*
 * Holds one third-party object kept on the cloud disk (id, name, html card, size, duration, width
 * and height) as a mutable bean that Android components can pass as a Parcelable. writeToParcel
 * writes the seven fields in a fixed order. The protected Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must always change together.
 */
package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recording or other third-party object saved on the cloud disk, ready to be sent: its html card,
 * media size and duration.
 */
public class ThirdCloudData implements Parcelable {
    public String objectid;
    public String name;
    public String html;
    public long size;
    public long duration;
    public int width;
    public int height;

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ThirdCloudData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as three strings, two longs, then two ints. Parcel reads by position,
        // not by name, so moving or adding a field here without the same change in the Parcel
        // constructor shifts every later value.
        dest.writeString(this.objectid);
        dest.writeString(this.name);
        dest.writeString(this.html);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Must read in exactly the order writeToParcel wrote; for example, swapping size and duration
     * here would silently swap the two values.
     */
    protected ThirdCloudData(Parcel in) {
        this.objectid = in.readString();
        this.name = in.readString();
        this.html = in.readString();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Android finds this public static field by its name to rebuild single instances and arrays
     * from a Parcel, so the field must keep the name CREATOR.
     */
    public static final Creator<ThirdCloudData> CREATOR = new Creator<ThirdCloudData>() {
        @Override
        public ThirdCloudData createFromParcel(Parcel source) {
            return new ThirdCloudData(source);
        }

        @Override
        public ThirdCloudData[] newArray(int size) {
            return new ThirdCloudData[size];
        }
    };
}
