/*
 * Holds the parts of one share request: a flag, a title, a text body, a target URL, a media string
 * and an int attachment type. It moves them through a Parcel in a fixed order. The fields are
 * public and also have getters and setters.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class WXShareBean implements Parcelable {

    public boolean isFrients;
    public String titleText;
    public String withText;
    public String withTargetUrl;
    public String withMedia;
    public int attachmentType;

    public WXShareBean() {
    }

    public boolean isFrients() {
        return isFrients;
    }

    /**
     * The setter is named setIsFrients, while the getter reuses the field name isFrients().
     */
    public void setIsFrients(boolean frients) {
        isFrients = frients;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getWithText() {
        return withText;
    }

    public void setWithText(String withText) {
        this.withText = withText;
    }

    public String getWithTargetUrl() {
        return withTargetUrl;
    }

    public void setWithTargetUrl(String withTargetUrl) {
        this.withTargetUrl = withTargetUrl;
    }

    public String getWithMedia() {
        return withMedia;
    }

    public void setWithMedia(String withMedia) {
        this.withMedia = withMedia;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isFrients ? (byte) 1 : (byte) 0);
        dest.writeString(this.titleText);
        dest.writeString(this.withText);
        dest.writeString(this.withTargetUrl);
        dest.writeString(this.withMedia);
        dest.writeInt(this.attachmentType);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them: the flag byte, the four
     * strings in turn, then the int. Any of the strings may come back null.
     */
    public WXShareBean(Parcel in) {
        this.isFrients = in.readByte() != 0;
        this.titleText = in.readString();
        this.withText = in.readString();
        this.withTargetUrl = in.readString();
        this.withMedia = in.readString();
        this.attachmentType = in.readInt();
    }

    /**
     * The framework calls this to rebuild instances from a Parcel and to create arrays of the
     * right type.
     */
    public static final Parcelable.Creator<WXShareBean> CREATOR = new Parcelable.Creator<WXShareBean>() {
        @Override
        public WXShareBean createFromParcel(Parcel source) {
            return new WXShareBean(source);
        }

        @Override
        public WXShareBean[] newArray(int size) {
            return new WXShareBean[size];
        }
    };
}
