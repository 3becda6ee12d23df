/*
 * Pairs a content string with a creator id, both mutable and unchecked, and parcels them content
 * first so the resource can be handed between Android components through CREATOR.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A collected resource shared as an attachment: its content (JSON of the resource) and creator.
 */
public class AttResource implements Parcelable {
    private String content;
    private String creatorId;

    public AttResource() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Reads in the same order writeToParcel writes; fields that were never set come back as null.
     */
    protected AttResource(Parcel in) {
        content = in.readString();
        creatorId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(creatorId);
    }

    /**
     * The framework locates this field by name, so renaming it would break unparcelling.
     */
    public static final Creator<AttResource> CREATOR = new Creator<AttResource>() {
        @Override
        public AttResource createFromParcel(Parcel in) {
            return new AttResource(in);
        }

        @Override
        public AttResource[] newArray(int size) {
            return new AttResource[size];
        }
    };
}
