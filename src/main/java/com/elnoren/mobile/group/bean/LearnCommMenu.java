/*
 * Holds one menu entry's display name, operation type and logo URL, and passes them between
 * Android components as a Parcelable. Both writeToParcel and the Parcel constructor handle the
 * three strings in the same order: showName, operateType, logoUrl.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LearnCommMenu implements Parcelable {
    public String showName;
    public String operateType;
    public String logoUrl;

    public String getShowName() {
        return showName;
    }

    /**
     * Stores its argument, named groupName, into showName.
     */
    public void setShowName(String groupName) {
        this.showName = groupName;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public LearnCommMenu() {
    }

    /**
     * Each string can be null, and readString gives back null where writeString wrote null.
     */
    public LearnCommMenu(Parcel in) {
        this.showName = in.readString();
        this.operateType = in.readString();
        this.logoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(showName);
        parcel.writeString(operateType);
        parcel.writeString(logoUrl);
    }

    /**
     * Android finds this field by name and builds each entry through the Parcel constructor.
     */
    public static final Creator<LearnCommMenu> CREATOR = new Creator<LearnCommMenu>() {

        @Override
        public LearnCommMenu createFromParcel(Parcel source) {
            return new LearnCommMenu(source);
        }

        @Override
        public LearnCommMenu[] newArray(int size) {
            return new LearnCommMenu[size];
        }
    };
}
