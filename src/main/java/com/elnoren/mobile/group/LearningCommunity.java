/*
 * Parcelable data of a learning community: its name, type, URL and a list of menu entries, so it
 * can be passed in Intents and Bundles. writeToParcel and the Parcel constructor handle the four
 * fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LearningCommunity implements Parcelable {

    private ArrayList<LearningCommMenu> menu;
    private String name;
    private int type;
    private String url;

    public List<LearningCommMenu> getMenu() {
        return menu;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public LearningCommunity() {
    }

    protected LearningCommunity(Parcel in) {
        // The menu list travels as one Java-serialized value, which is why LearningCommMenu
        // implements Serializable; a list written as null comes back as null.
        menu = (ArrayList<LearningCommMenu>) in.readSerializable();
        name = in.readString();
        type = in.readInt();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(menu);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LearningCommunity> CREATOR = new Creator<LearningCommunity>() {
        @Override
        public LearningCommunity createFromParcel(Parcel in) {
            return new LearningCommunity(in);
        }

        @Override
        public LearningCommunity[] newArray(int size) {
            return new LearningCommunity[size];
        }
    };
}
