package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.fanzhou.to.TList;

import java.util.List;

/**
 * Parcelable list of shared notes that also carries folder and notebook state. Only the four
 * fields declared here are written to and read from the Parcel.
 */
public class TShareNoteList extends TList<NoteInfo> implements Parcelable {
    public List<ShareNoteBook> folderList;
    public int notebookDeleted;
    /**
     * Defaults to 3 for instances made with the empty constructor. The Parcel constructor
     * overwrites it with the value that was written.
     */
    public int openedState = 3;
    public String createrPuid;

    public String getCreaterPuid() {
        return createrPuid;
    }

    public List<ShareNoteBook> getFolderList() {
        return folderList;
    }

    public int getNotebookDeleted() {
        return notebookDeleted;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setFolderList(List<ShareNoteBook> folderList) {
        this.folderList = folderList;
    }

    public void setNotebookDeleted(int notebookDeleted) {
        this.notebookDeleted = notebookDeleted;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is folderList, notebookDeleted, openedState, createrPuid. The Parcel
     * constructor reads in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.folderList);
        dest.writeInt(this.notebookDeleted);
        dest.writeInt(this.openedState);
        dest.writeString(this.createrPuid);
    }

    public TShareNoteList(Parcel in) {
        // If folderList was null when written, this returns null rather than an empty list.
        this.folderList = in.createTypedArrayList(ShareNoteBook.CREATOR);
        this.notebookDeleted = in.readInt();
        this.openedState = in.readInt();
        this.createrPuid = in.readString();
    }

    public static final Parcelable.Creator<TShareNoteList> CREATOR = new Parcelable.Creator<TShareNoteList>() {
        @Override
        public TShareNoteList createFromParcel(Parcel source) {
            return new TShareNoteList(source);
        }

        @Override
        public TShareNoteList[] newArray(int size) {
            return new TShareNoteList[size];
        }
    };

    /**
     * Empty constructor for building an instance directly. openedState keeps its default of 3
     * here.
     */
    public TShareNoteList() {

    }
}
