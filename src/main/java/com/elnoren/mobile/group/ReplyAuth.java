/*
 * Parcelable holder of four int values named delete, topSet, update and add, each with a setter.
 * The four ints are parcelled in declaration order, and the Parcel constructor reads them in that
 * order. add has a setter but no getter, so within this class only writeToParcel reads it.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyAuth implements Parcelable {

    private int delete;
    private int topSet;
    private int update;
    private int add;

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getTopSet() {
        return topSet;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public ReplyAuth() {
    }

    /**
     * Values come from the parcel here; with the empty constructor all four start at 0 until set.
     */
    protected ReplyAuth(Parcel in) {
        delete = in.readInt();
        topSet = in.readInt();
        update = in.readInt();
        add = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(delete);
        dest.writeInt(topSet);
        dest.writeInt(update);
        dest.writeInt(add);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReplyAuth> CREATOR = new Creator<ReplyAuth>() {
        @Override
        public ReplyAuth createFromParcel(Parcel in) {
            return new ReplyAuth(in);
        }

        @Override
        public ReplyAuth[] newArray(int size) {
            return new ReplyAuth[size];
        }
    };
}
