/*
 * Implements Parcelable without carrying any data. writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so an instance rebuilt from a parcel is empty and nothing of type T
 * travels with it.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page's one-key operation (CLIENT_OPEN_ONEKEYOPERATION), parsed with the operation's own item type T and handed to
 * OneKeyOperationActivity.
 */
public class OneKeyOperationItem<T> implements Parcelable {

    public OneKeyOperationItem() {
    }

    protected OneKeyOperationItem(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is the raw-typed CREATOR that Parcelable needs; it rebuilds instances through the
     * Parcel constructor.
     */
    public static final Creator<OneKeyOperationItem> CREATOR = new Creator<OneKeyOperationItem>() {
        @Override
        public OneKeyOperationItem createFromParcel(Parcel in) {
            return new OneKeyOperationItem(in);
        }

        @Override
        public OneKeyOperationItem[] newArray(int size) {
            return new OneKeyOperationItem[size];
        }
    };
}
