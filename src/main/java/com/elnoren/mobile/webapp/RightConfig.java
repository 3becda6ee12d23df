/*
 * Holds one right-side option: two icons, an option string and an integer show value, and can
 * travel through a Parcel.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class RightConfig implements Parcelable {
    public String icon;
    public String enIcon;
    public String option;
    public int show;

    public String getEnIcon() {
        return enIcon;
    }

    public String getIcon() {
        return icon;
    }

    public String getOption() {
        return option;
    }

    public int getShow() {
        return show;
    }

    public void setEnIcon(String enIcon) {
        this.enIcon = enIcon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setShow(int show) {
        this.show = show;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(icon);
        parcel.writeString(enIcon);
        parcel.writeString(option);
        parcel.writeInt(show);
    }

    public RightConfig() {
    }

    public RightConfig(Parcel parcel) {
        icon = parcel.readString();
        enIcon = parcel.readString();
        option = parcel.readString();
        show = parcel.readInt();
    }

    /**
     * Required by Parcelable for rebuilding instances and arrays from a Parcel.
     */
    public static final Creator<RightConfig> CREATOR = new Creator<RightConfig>() {
        @Override
        public RightConfig createFromParcel(Parcel parcel) {
            return new RightConfig(parcel);
        }

        @Override
        public RightConfig[] newArray(int i) {
            return new RightConfig[i];
        }
    };
}
