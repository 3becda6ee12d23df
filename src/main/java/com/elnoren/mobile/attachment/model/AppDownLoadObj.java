/*
 * Describes a downloadable app with mutable fields and flattens it into a Parcel as a string, an
 * int and two more strings. The protected Parcel constructor must read appTitle, appType,
 * description and downloadUrl in the same order writeToParcel writes them, or every later field
 * would be misread.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app offered for download in an attachment: its title, type, description and download address.
 */
public class AppDownLoadObj implements Parcelable {
    private String appTitle;
    private int appType;
    private String description;
    private String downloadUrl;

    public AppDownLoadObj() {
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Used through CREATOR. Strings that were never set are written as null and come back as null,
     * and an unset appType comes back as 0.
     */
    protected AppDownLoadObj(Parcel in) {
        appTitle = in.readString();
        appType = in.readInt();
        description = in.readString();
        downloadUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appTitle);
        dest.writeInt(appType);
        dest.writeString(description);
        dest.writeString(downloadUrl);
    }

    /**
     * The framework looks up this public static field by name to unparcel the class, so it must
     * stay named CREATOR.
     */
    public static final Creator<AppDownLoadObj> CREATOR = new Creator<AppDownLoadObj>() {
        @Override
        public AppDownLoadObj createFromParcel(Parcel in) {
            return new AppDownLoadObj(in);
        }

        @Override
        public AppDownLoadObj[] newArray(int size) {
            return new AppDownLoadObj[size];
        }
    };
}
