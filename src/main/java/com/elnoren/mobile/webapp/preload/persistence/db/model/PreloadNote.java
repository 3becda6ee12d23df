/*
 * Models one cached note as a Room row keyed by noteId and indexed on createTime, which can also
 * be written to and read back from a Parcel. Room uses the public no-argument constructor and the
 * fields. The Parcel path uses writeToParcel and the Parcel constructor, reached through CREATOR.
 */
package com.elnoren.mobile.webapp.preload.persistence.db.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

@Entity(tableName = "PreloadNote", indices = {@Index("createTime")})
public class PreloadNote implements Parcelable {

    // 笔记ID
    @PrimaryKey
    @NonNull
    public String noteId;
    // Nullable column; version and createTime are primitives and are stored NOT NULL.
    public String data;
    public int version;
    public long createTime;

    public PreloadNote() {
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getData() {
        return data;
    }

    public String getNoteId() {
        return noteId;
    }

    public int getVersion() {
        return version;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor, since a Parcel carries
        // no field names; swapping two writes would shift every later value.
        dest.writeString(this.noteId);
        dest.writeString(this.data);
        dest.writeInt(this.version);
        dest.writeLong(this.createTime);
    }

    public static final Parcelable.Creator<PreloadNote> CREATOR = new Parcelable.Creator<PreloadNote>() {
        @Override
        public PreloadNote createFromParcel(Parcel source) {
            return new PreloadNote(source);
        }

        @Override
        public PreloadNote[] newArray(int size) {
            return new PreloadNote[size];
        }
    };

    public PreloadNote(Parcel in) {
        this.noteId = in.readString();
        this.data = in.readString();
        this.version = in.readInt();
        this.createTime = in.readLong();
    }
}
