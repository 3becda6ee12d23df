/*
 * Wraps a note's attachments in one Parcelable so the whole list can sit in a detail list or an
 * intent; the list goes into the parcel as a typed list of Attachment.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.Attachment;
import java.util.ArrayList;

/**
 * 笔记详情列表中的附件项：笔记的全部附件。
 */
public class AttachmentList implements Parcelable {
    private ArrayList<Attachment> attachmentList;

    public AttachmentList() {
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getAttachmentList.
     */
    public AttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    protected AttachmentList(Parcel in) {
        // createTypedArrayList rebuilds each element with Attachment.CREATOR, matching
        // writeTypedList below; a null list written there comes back as null.
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(attachmentList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttachmentList> CREATOR = new Creator<AttachmentList>() {
        @Override
        public AttachmentList createFromParcel(Parcel in) {
            return new AttachmentList(in);
        }

        @Override
        public AttachmentList[] newArray(int size) {
            return new AttachmentList[size];
        }
    };
}
