/*
 * A Parcelable holder of a picture path and an int collection state, so it can be put into an
 * Intent or a Bundle.
 */
package com.elnoren.facedetection.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A collected face picture: its file path and collection state.
 */
public class CollectFile implements Parcelable {
    private String path;
    private int collectState;

    public CollectFile() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCollectState() {
        return collectState;
    }

    public void setCollectState(int collectState) {
        this.collectState = collectState;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, string then int; changing one side
     * without the other garbles the data.
     */
    protected CollectFile(Parcel in) {
        path = in.readString();
        collectState = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(collectState);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object from a parcel; it goes
     * through the protected constructor.
     */
    public static final Creator<CollectFile> CREATOR = new Creator<CollectFile>() {
        @Override
        public CollectFile createFromParcel(Parcel in) {
            return new CollectFile(in);
        }

        @Override
        public CollectFile[] newArray(int size) {
            return new CollectFile[size];
        }
    };
}
