/*
 * Moves a title prefix and its optional folder through a Parcel. PrefixItem writes its type int
 * and then the nested PrefixFolder as a Parcelable, and PrefixFolder writes folderId, folderName
 * and circleId. Each Parcel constructor reads in that same order, so a field must be added to a
 * writer and its reader at the same place.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label shown before a topic's title. Type 1 is the folder the topic sits in (prefixFolder).
 */
public class PrefixItem implements Parcelable {

    private int prefixType;
    private PrefixFolder prefixFolder;

    public int getPrefixType() {
        return prefixType;
    }

    public PrefixFolder getPrefixFolder() {
        return prefixFolder;
    }

    public static class PrefixFolder implements Parcelable {
        public long folderId;
        public String folderName;
        public String circleId;

        public PrefixFolder() {
        }

        /**
         * folderName and circleId may be null; Parcel.writeString and readString carry null
         * through unchanged.
         */
        protected PrefixFolder(Parcel in) {
            folderId = in.readLong();
            folderName = in.readString();
            circleId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(folderId);
            dest.writeString(folderName);
            dest.writeString(circleId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PrefixFolder> CREATOR = new Creator<PrefixFolder>() {
            @Override
            public PrefixFolder createFromParcel(Parcel in) {
                return new PrefixFolder(in);
            }

            @Override
            public PrefixFolder[] newArray(int size) {
                return new PrefixFolder[size];
            }
        };
    }

    public PrefixItem() {
    }

    protected PrefixItem(Parcel in) {
        prefixType = in.readInt();
        // When prefixFolder was null at write time, readParcelable returns null, so
        // getPrefixFolder may be null after unparcelling.
        prefixFolder = in.readParcelable(PrefixFolder.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(prefixType);
        // flags are passed on to the nested folder so it sees the same write context.
        dest.writeParcelable(prefixFolder, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrefixItem> CREATOR = new Creator<PrefixItem>() {
        @Override
        public PrefixItem createFromParcel(Parcel in) {
            return new PrefixItem(in);
        }

        @Override
        public PrefixItem[] newArray(int size) {
            return new PrefixItem[size];
        }
    };
}
