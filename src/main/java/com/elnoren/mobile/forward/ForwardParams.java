/*
 * Carries what is being forwarded as a Parcelable, so the sheet can pass it whole in an intent
 * extra. writeToParcel writes the two ints, then the nested source data, then the attachments as a
 * typed list. The Parcel constructor reads them back in that same order.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.Attachment;
import java.util.ArrayList;

/**
 * What is being forwarded: the source's type and data, the attachments, and the mode (0 forward, 2 share).
 */
public class ForwardParams implements Parcelable {
    private int sourceType;
    private int forwardMode;
    private SourceData sourceData;
    /**
     * Kept as an ArrayList, the type that putParcelableArrayListExtra and writeTypedList work
     * with.
     */
    private ArrayList<Attachment> attachmentList;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getForwardMode() {
        return forwardMode;
    }

    public void setForwardMode(int forwardMode) {
        this.forwardMode = forwardMode;
    }

    public SourceData getSourceData() {
        return sourceData;
    }

    public void setSourceData(SourceData sourceData) {
        this.sourceData = sourceData;
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public ForwardParams() {
    }

    protected ForwardParams(Parcel in) {
        sourceType = in.readInt();
        forwardMode = in.readInt();
        // SourceData's class loader is passed so that the nested Parcelable's class can be found
        // when reading.
        sourceData = in.readParcelable(SourceData.class.getClassLoader());
        // createTypedArrayList rebuilds each item with Attachment.CREATOR; a null list written by
        // writeTypedList comes back as null.
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeInt(forwardMode);
        dest.writeParcelable(sourceData, flags);
        dest.writeTypedList(attachmentList);
    }

    public static final Creator<ForwardParams> CREATOR = new Creator<ForwardParams>() {
        @Override
        public ForwardParams createFromParcel(Parcel in) {
            return new ForwardParams(in);
        }

        @Override
        public ForwardParams[] newArray(int size) {
            return new ForwardParams[size];
        }
    };
}
