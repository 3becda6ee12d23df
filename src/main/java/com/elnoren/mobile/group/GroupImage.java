/*
 * Sizes and URLs of a group picture: imgUrl with width and height, and a second set made of
 * litimg, litWidth and litHeight. It is Parcelable. The Parcel constructor must read the six
 * fields in the order writeToParcel writes them: int, String, String, int, int, int. Swapping
 * height and imgUrl on one side only would read a string's bytes as an int and shift every field
 * after it.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupImage implements Parcelable {

    private int height;
    private String imgUrl;
    private String litimg;
    private int width;
    private int litHeight;
    private int litWidth;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * litHeight and litWidth have setters but no getters, yet both are still written to and read
     * from the Parcel.
     */
    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public GroupImage() {
    }

    protected GroupImage(Parcel in) {
        height = in.readInt();
        imgUrl = in.readString();
        litimg = in.readString();
        width = in.readInt();
        litHeight = in.readInt();
        litWidth = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(height);
        dest.writeString(imgUrl);
        dest.writeString(litimg);
        dest.writeInt(width);
        dest.writeInt(litHeight);
        dest.writeInt(litWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupImage> CREATOR = new Creator<GroupImage>() {
        @Override
        public GroupImage createFromParcel(Parcel in) {
            return new GroupImage(in);
        }

        @Override
        public GroupImage[] newArray(int size) {
            return new GroupImage[size];
        }
    };
}
