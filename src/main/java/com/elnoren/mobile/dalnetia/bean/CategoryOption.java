/*
 * Parcelable option record holding an id, a title, an icon reference and a group id. writeToParcel
 * writes the fields as int, string, int, int. The Parcel constructor reads them back in that same
 * order, so any added or reordered field must be changed on both sides together.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryOption implements Parcelable {
    public int optionId;
    public String title;
    /**
     * Stored as a plain int and written to the Parcel unchanged, so whatever id it holds is not
     * checked here.
     */
    public int icon;
    public int groupId;

    public CategoryOption(){
    }

    public CategoryOption(Parcel in) {
        this.optionId = in.readInt();
        this.title = in.readString();
        this.icon = in.readInt();
        this.groupId = in.readInt();
    }

    /**
     * Unmarshals through the Parcel constructor and allocates typed arrays for parcelled lists of
     * options.
     */
    public static final Creator<CategoryOption> CREATOR = new Creator<CategoryOption>() {
        @Override
        public CategoryOption createFromParcel(Parcel source) {
            return new CategoryOption(source);
        }

        @Override
        public CategoryOption[] newArray(int size) {
            return new CategoryOption[size];
        }
    };

    public int getGroupId() {
        return groupId;
    }

    public int getIcon() {
        return icon;
    }

    public int getOptionId() {
        return optionId;
    }

    public String getTitle() {
        return title;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(optionId);
        parcel.writeString(title);
        parcel.writeInt(icon);
        parcel.writeInt(groupId);
    }


}
