/*
 * Pairs a content string with a creator id and parcels both as strings in a fixed order, content
 * first, so the folder can be passed between Android components. CREATOR rebuilds it through the
 * protected Parcel constructor.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of a built special topic shared as an attachment: its content (JSON) and creator.
 */
public class AttBuildSubjectFolder implements Parcelable {
    private String content;
    private String creatorId;

    public AttBuildSubjectFolder() {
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
     * Reads content before creatorId to match writeToParcel; either one comes back null if it was
     * never set.
     */
    protected AttBuildSubjectFolder(Parcel in) {
        content = in.readString();
        creatorId = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(creatorId);
    }

    public static final Creator<AttBuildSubjectFolder> CREATOR = new Creator<AttBuildSubjectFolder>() {
        @Override
        public AttBuildSubjectFolder createFromParcel(Parcel in) {
            return new AttBuildSubjectFolder(in);
        }

        @Override
        public AttBuildSubjectFolder[] newArray(int size) {
            return new AttBuildSubjectFolder[size];
        }
    };
}
