/*
 * Holds the text of one section title in the search result list and can pass through a Parcel as a
 * single string.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section title in the list of search results.
 */
public class SearchResultLabel implements Parcelable {
    private String label;

    public SearchResultLabel() {
    }

    /**
     * Reads the one string writeToParcel writes; a null label comes back as null.
     */
    protected SearchResultLabel(Parcel in) {
        label = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the label holds no file descriptors.
        return 0;
    }

    public static final Creator<SearchResultLabel> CREATOR = new Creator<SearchResultLabel>() {
        @Override
        public SearchResultLabel createFromParcel(Parcel in) {
            return new SearchResultLabel(in);
        }

        @Override
        public SearchResultLabel[] newArray(int size) {
            return new SearchResultLabel[size];
        }
    };
}
