/*
 * Holds the outcome of a picture preview: an option code, a position, a local path, an address and
 * a server flag. It moves through a Parcel with the fields in the same order in both directions.
 */
package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the user did with a previewed picture: the option chosen, its position and the resulting image.
 */
public class PreviewResult implements Parcelable {
    /**
     * opt and position are raw ints set by the caller; both default to 0 when built with the
     * no-argument constructor.
     */
    private int opt;
    private int position;
    private String imagePath;
    private String url;
    private boolean fromService;

    public PreviewResult() {
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isFromService() {
        return fromService;
    }

    public void setFromService(boolean fromService) {
        this.fromService = fromService;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected PreviewResult(Parcel in) {
        opt = in.readInt();
        position = in.readInt();
        imagePath = in.readString();
        url = in.readString();
        // The flag travels as one byte, and any non-zero value reads back as true.
        fromService = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(opt);
        dest.writeInt(position);
        dest.writeString(imagePath);
        dest.writeString(url);
        // Written last, after the two strings, to match the read order in the Parcel constructor.
        dest.writeByte((byte) (fromService ? 1 : 0));
    }

    /**
     * Lets Parcel, AlbumItem's readValue and Intent extras rebuild a PreviewResult.
     */
    public static final Creator<PreviewResult> CREATOR = new Creator<PreviewResult>() {
        @Override
        public PreviewResult createFromParcel(Parcel in) {
            return new PreviewResult(in);
        }

        @Override
        public PreviewResult[] newArray(int size) {
            return new PreviewResult[size];
        }
    };
}
