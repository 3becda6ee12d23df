/*
 * Holds one pending upload as a mutable bean and flattens it into an Android Parcel so it can
 * travel in Intents or Bundles. The Parcel constructor reads the five fields back in exactly the
 * order writeToParcel writes them, and CREATOR is how the framework rebuilds instances.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

/**
 * An attachment waiting to be uploaded with a post: its id, type, where it came from and whether it is up.
 */
public class UploadAttachment implements Parcelable {
    private String id;
    private Attachment attachment;
    private int attachmentType;
    private int from;
    /**
     * Kept as an int rather than a boolean; the shown code stores and parcels whatever value is
     * set, with no range check.
     */
    private int isUploaded;

    public UploadAttachment() {
    }

    protected UploadAttachment(Parcel in) {
        id = in.readString();
        // Reads the nested attachment with Attachment's own class loader. writeParcelable also
        // records the class name, so a null attachment comes back as null.
        attachment = in.readParcelable(Attachment.class.getClassLoader());
        attachmentType = in.readInt();
        from = in.readInt();
        isUploaded = in.readInt();
    }

    public static final Creator<UploadAttachment> CREATOR = new Creator<UploadAttachment>() {
        @Override
        public UploadAttachment createFromParcel(Parcel in) {
            return new UploadAttachment(in);
        }

        @Override
        public UploadAttachment[] newArray(int size) {
            return new UploadAttachment[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(attachment, flags);
        dest.writeInt(attachmentType);
        dest.writeInt(from);
        dest.writeInt(isUploaded);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
