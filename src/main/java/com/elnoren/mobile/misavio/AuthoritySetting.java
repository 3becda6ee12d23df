/*
 * Parcelable node of a course permission tree. Each setting has a title, a submit name, a group,
 * permission and state flags, and an optional list of child settings of the same type.
 * writeToParcel and the Parcel constructor must keep the same field order and types. The child
 * list is written and read with this class's own CREATOR, so a tree of any depth survives the
 * round trip.
 */
package com.elnoren.mobile.misavio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 课程权限设置的一项，可带子项；openState 为服务器状态，localStatus 为本地修改后的状态
 */
public class AuthoritySetting implements Parcelable {
    private String title;
    private String backName; // 提交时的参数名
    /**
     * groupid has a getter but no setter; in this class only the Parcel constructor sets it.
     */
    private int groupid;
    private int allowChange; // 1: 允许修改
    private int openState; // 1: 开启
    private int localStatus;
    /**
     * May be null. writeTypedList writes null as a length of -1, and createTypedArrayList reads
     * that back as null, so a null list stays null across the parcel.
     */
    private List<AuthoritySetting> subSet;

    public AuthoritySetting() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBackName() {
        return backName;
    }

    public void setBackName(String backName) {
        this.backName = backName;
    }

    public int getGroupid() {
        return groupid;
    }

    public int getAllowChange() {
        return allowChange;
    }

    public void setAllowChange(int allowChange) {
        this.allowChange = allowChange;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public List<AuthoritySetting> getSubSet() {
        return subSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(backName);
        dest.writeInt(groupid);
        dest.writeInt(allowChange);
        dest.writeInt(openState);
        dest.writeInt(localStatus);
        // Each child is written by its own writeToParcel, so the whole tree is flattened
        // depth-first into the same parcel.
        dest.writeTypedList(subSet);
    }

    protected AuthoritySetting(Parcel in) {
        title = in.readString();
        backName = in.readString();
        groupid = in.readInt();
        allowChange = in.readInt();
        openState = in.readInt();
        localStatus = in.readInt();
        // Must come last to match writeToParcel; reading it earlier would misread every later
        // field.
        subSet = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<AuthoritySetting> CREATOR = new Creator<AuthoritySetting>() {
        @Override
        public AuthoritySetting createFromParcel(Parcel source) {
            return new AuthoritySetting(source);
        }

        @Override
        public AuthoritySetting[] newArray(int size) {
            return new AuthoritySetting[size];
        }
    };
}
