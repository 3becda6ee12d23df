/*
 * Parcelable unit entry with fid, login name and unit name. It lets lists of units travel in
 * Intents, as DelUnitsActivity does with the units it recovers.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A unit (school) the account belongs to, with the login name there.
 */
public class UnitItem implements Parcelable {
    private int fid;
    private String uname;
    private String unitname;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fid, uname, unitname. It must match the read order in
        // createFromParcel; changing one side alone puts values into the wrong fields.
        dest.writeInt(fid);
        dest.writeString(uname);
        dest.writeString(unitname);
    }

    public static final Creator<UnitItem> CREATOR = new Creator<UnitItem>() {
        @Override
        public UnitItem createFromParcel(Parcel source) {
            // Builds the item with the no-arg constructor and sets the fields directly, reading
            // them in the same order they were written.
            UnitItem item = new UnitItem();
            item.fid = source.readInt();
            item.uname = source.readString();
            item.unitname = source.readString();
            return item;
        }

        @Override
        public UnitItem[] newArray(int size) {
            // Lets Android build typed arrays of the right size when it unparcels a list or an
            // array of units.
            return new UnitItem[size];
        }
    };
}
