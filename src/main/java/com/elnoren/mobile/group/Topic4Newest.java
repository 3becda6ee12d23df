/*
 * Extends the base topic with a circle id, circle name and image count, which travel through an
 * Android Parcel after the base fields. A UserFlower record can also be attached in memory, but it
 * is never written to the parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;

import com.elnoren.mobile.resource.flower.UserFlower;

/** A topic in the newest-dynamics feed: a topic that also names the group it was posted in. */
public class Topic4Newest extends Topic {

    private int circleId;
    private String circleName;
    private int content_imgs_size;
    /**
     * Marked transient and left out of writeToParcel, so a copy rebuilt from a Parcel has this
     * null until setFlowerData is called again.
     */
    private transient UserFlower flowerData;

    public int getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public int getContent_imgs_size() {
        return content_imgs_size;
    }

    public Topic4Newest() {
    }

    protected Topic4Newest(Parcel in) {
        // The base fields are read first. The three reads below must follow in the same order that
        // writeToParcel uses after super.writeToParcel, or every value lands in the wrong field.
        super(in);
        circleId = in.readInt();
        circleName = in.readString();
        content_imgs_size = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(circleId);
        dest.writeString(circleName);
        dest.writeInt(content_imgs_size);
    }

    public static final Creator<Topic4Newest> CREATOR = new Creator<Topic4Newest>() {
        @Override
        public Topic4Newest createFromParcel(Parcel in) {
            return new Topic4Newest(in);
        }

        @Override
        public Topic4Newest[] newArray(int size) {
            return new Topic4Newest[size];
        }
    };

    public void setFlowerData(UserFlower flowerData) {
        this.flowerData = flowerData;
    }

    public UserFlower getFlowerData() {
        return flowerData;
    }
}
