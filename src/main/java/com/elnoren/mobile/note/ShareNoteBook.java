/*
 * Describes a notebook someone else shared: cid, name and an int opened state, passed between
 * screens as a Parcelable.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 别人分享给我的笔记本。
 */
public class ShareNoteBook implements Parcelable {
    private String cid;
    private String name;
    private int openedState;

    /**
     * Leaves every field at its default (null strings, state 0); nothing in this class assigns
     * them afterwards.
     */
    public ShareNoteBook() {
    }

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getOpenedState() {
        return openedState;
    }

    /**
     * Reads cid, name, then openedState, the exact order writeToParcel writes them; changing one
     * order without the other misreads every field.
     */
    protected ShareNoteBook(Parcel in) {
        cid = in.readString();
        name = in.readString();
        openedState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(name);
        dest.writeInt(openedState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareNoteBook> CREATOR = new Creator<ShareNoteBook>() {
        @Override
        public ShareNoteBook createFromParcel(Parcel in) {
            return new ShareNoteBook(in);
        }

        @Override
        public ShareNoteBook[] newArray(int size) {
            return new ShareNoteBook[size];
        }
    };
}
