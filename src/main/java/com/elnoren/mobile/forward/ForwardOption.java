/*
 * Describes one forward option as a Parcelable, so option lists can travel in intents, such as to
 * and from the sort screen. The parcel holds option, icon and disabledIcon as strings, then
 * available as one byte.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One way to forward (to a chat, a group, a class, another app ...): its title and icons.
 */
public class ForwardOption implements Parcelable {
    private String option;
    private String icon;
    private String disabledIcon;
    /**
     * Written as byte 1 for true and 0 for false; any nonzero byte reads back as true.
     */
    private boolean available;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDisabledIcon() {
        return disabledIcon;
    }

    public void setDisabledIcon(String disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public ForwardOption() {
    }

    /**
     * Fields are read in the order writeToParcel writes them; reordering one side without the
     * other mixes up the three strings.
     */
    protected ForwardOption(Parcel in) {
        option = in.readString();
        icon = in.readString();
        disabledIcon = in.readString();
        available = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(option);
        dest.writeString(icon);
        dest.writeString(disabledIcon);
        dest.writeByte((byte) (available ? 1 : 0));
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object, or an array of them,
     * from a parcel.
     */
    public static final Creator<ForwardOption> CREATOR = new Creator<ForwardOption>() {
        @Override
        public ForwardOption createFromParcel(Parcel in) {
            return new ForwardOption(in);
        }

        @Override
        public ForwardOption[] newArray(int size) {
            return new ForwardOption[size];
        }
    };
}
