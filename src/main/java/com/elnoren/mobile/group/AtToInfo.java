package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * A person mentioned with "@" in a topic or reply: the server sends uid, puid and name; the text
 * shows the name as "@name". The start/end positions are only kept while editing.
 */
public class AtToInfo implements Parcelable {

    private String uid;
    private String name;
    private String puid;
    private transient SparseIntArray startAndEndPosition;

    public AtToInfo(String uid, String name, String puid) {
        this.uid = uid;
        this.name = name;
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getDisplayName() {
        return "@" + name;
    }

    /** The forms in which the mention stands in a text. */
    public String[] getDisplayNames() {
        return new String[]{getDisplayName()};
    }

    public SparseIntArray getStartAndEndPosition() {
        return startAndEndPosition;
    }

    public void setStartAndEndPosition(SparseIntArray startAndEndPosition) {
        this.startAndEndPosition = startAndEndPosition;
    }

    protected AtToInfo(Parcel in) {
        uid = in.readString();
        name = in.readString();
        puid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(puid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AtToInfo> CREATOR = new Creator<AtToInfo>() {
        @Override
        public AtToInfo createFromParcel(Parcel in) {
            return new AtToInfo(in);
        }

        @Override
        public AtToInfo[] newArray(int size) {
            return new AtToInfo[size];
        }
    };
}
