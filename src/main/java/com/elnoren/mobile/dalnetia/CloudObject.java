/*
 * A Parcelable value object for a cloud file: an id, a crc, a name, a length, several addresses
 * and a screenshot, with getters and setters over public fields. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, objectid first and screenshot last, with
 * length as a long, because a Parcel is read back by position. CREATOR builds objects through that
 * constructor, and CloudVideoObject appends its own fields after these.
 */
package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file object stored on the cloud disk, with its preview and download addresses.
 */
public class CloudObject implements Parcelable {
    public String objectid;
    public String crc;
    public String filename;
    public long length;
    public String http;
    public String httphd;
    public String httpmd;
    public String download;
    public String preview;
    public String screenshot;

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }

    public String getHttphd() {
        return httphd;
    }

    public void setHttphd(String httphd) {
        this.httphd = httphd;
    }

    public String getHttpmd() {
        return httpmd;
    }

    public void setHttpmd(String httpmd) {
        this.httpmd = httpmd;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public CloudObject() {
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objectid);
        dest.writeString(this.crc);
        dest.writeString(this.filename);
        dest.writeLong(this.length);
        dest.writeString(this.http);
        dest.writeString(this.httphd);
        dest.writeString(this.httpmd);
        dest.writeString(this.download);
        dest.writeString(this.preview);
        dest.writeString(this.screenshot);
    }

    /**
     * Protected so a subclass can read these fields first and then its own, in the order
     * writeToParcel wrote them.
     */
    protected CloudObject(Parcel in) {
        this.objectid = in.readString();
        this.crc = in.readString();
        this.filename = in.readString();
        this.length = in.readLong();
        this.http = in.readString();
        this.httphd = in.readString();
        this.httpmd = in.readString();
        this.download = in.readString();
        this.preview = in.readString();
        this.screenshot = in.readString();
    }

    /**
     * This CREATOR always builds a plain CloudObject, never a subclass.
     */
    public static final Creator<CloudObject> CREATOR = new Creator<CloudObject>() {
        @Override
        public CloudObject createFromParcel(Parcel source) {
            return new CloudObject(source);
        }

        @Override
        public CloudObject[] newArray(int size) {
            return new CloudObject[size];
        }
    };
}
