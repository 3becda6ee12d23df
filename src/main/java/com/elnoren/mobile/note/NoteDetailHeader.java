/*
 * Pairs a note with a reply count for the top row of a note detail list; it can be carried in a
 * Parcel, with the note nested as a Parcelable.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 笔记详情列表的头部项：笔记和回复数。
 */
public class NoteDetailHeader implements Parcelable {
    private NoteInfo mNote;
    private int number;

    public NoteInfo getmNote() {
        return mNote;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Values are fixed at construction; the class has no setters.
     */
    public NoteDetailHeader(NoteInfo note, int number) {
        this.mNote = note;
        this.number = number;
    }

    protected NoteDetailHeader(Parcel in) {
        // Reads the nested note with NoteInfo's class loader so the NoteInfo type can be resolved;
        // the read order matches writeToParcel.
        mNote = in.readParcelable(NoteInfo.class.getClassLoader());
        number = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mNote, flags);
        dest.writeInt(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteDetailHeader> CREATOR = new Creator<NoteDetailHeader>() {
        @Override
        public NoteDetailHeader createFromParcel(Parcel in) {
            return new NoteDetailHeader(in);
        }

        @Override
        public NoteDetailHeader[] newArray(int size) {
            return new NoteDetailHeader[size];
        }
    };
}
