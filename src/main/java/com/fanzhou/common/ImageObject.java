/*
 * Carries a cloud-disk image's resource id, object id, display name and load flag as a Parcelable,
 * so it can be handed to the image viewer. writeToParcel and the Parcel constructor move the four
 * fields in the same order: three strings, then the int.
 */
package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud-disk image shown in the image viewer: its resource and object ids, the name shown, and
 * whether the viewer has to fetch the image address first (needLoadUrl 1).
 */
public class ImageObject implements Parcelable {
    private String resId;
    private String objectId;
    private String previewName;
    /**
     * Stored as an int flag rather than a boolean, so callers compare it with a number.
     */
    private int needLoadUrl;

    public ImageObject() {
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getPreviewName() {
        return previewName;
    }

    public void setPreviewName(String previewName) {
        this.previewName = previewName;
    }

    public int getNeedLoadUrl() {
        return needLoadUrl;
    }

    public void setNeedLoadUrl(int needLoadUrl) {
        this.needLoadUrl = needLoadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeString(objectId);
        dest.writeString(previewName);
        dest.writeInt(needLoadUrl);
    }

    /**
     * Only CREATOR calls this, to rebuild an object from a parcel that writeToParcel wrote.
     */
    protected ImageObject(Parcel in) {
        resId = in.readString();
        objectId = in.readString();
        previewName = in.readString();
        // Read last because it is written last; swapping any two reads would put values into the
        // wrong fields.
        needLoadUrl = in.readInt();
    }

    public static final Creator<ImageObject> CREATOR = new Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel source) {
            return new ImageObject(source);
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
}
