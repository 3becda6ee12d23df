package com.fanzhou.bookstore.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An OPDS catalog (library): its name, its main address and its search address. The search
 * address is either a pattern with %s for the keyword or an OpenSearch address with {searchTerms}.
 */
public class OpdsLibraryInfo implements Parcelable {

    public String name;
    public String mainUrl;
    public String searchUrl;

    public OpdsLibraryInfo() {
    }

    public OpdsLibraryInfo(String name, String mainUrl, String searchUrl) {
        this.name = name;
        this.mainUrl = mainUrl;
        this.searchUrl = searchUrl;
    }

    protected OpdsLibraryInfo(Parcel in) {
        name = in.readString();
        mainUrl = in.readString();
        searchUrl = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mainUrl);
        dest.writeString(searchUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpdsLibraryInfo> CREATOR = new Creator<OpdsLibraryInfo>() {
        @Override
        public OpdsLibraryInfo createFromParcel(Parcel in) {
            return new OpdsLibraryInfo(in);
        }

        @Override
        public OpdsLibraryInfo[] newArray(int size) {
            return new OpdsLibraryInfo[size];
        }
    };
}
