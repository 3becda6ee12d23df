/*
 * Holds a picture preview's feature switches as seven int flags, with getters, setters and
 * Parcelable support. The config can ride inside an AlbumItem or travel on its own. Each flag is
 * written and read as one int, in the same fixed order in writeToParcel and the Parcel
 * constructor.
 */
package com.fanzhou.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the image preview offers for one picture (1 = on): edit, replace, the options bar, review, the original size.
 */
public class PreviewConfig implements Parcelable {
    /**
     * With the no-argument constructor every flag starts at 0, that is off.
     */
    private int edit;
    private int showOpt;
    private int justShowOriginImg;
    private int replace;
    private int getOriginSize;
    private int immediatelyEdit;
    private int showReview;

    public PreviewConfig() {
    }

    public int getEdit() {
        return edit;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public int getShowOpt() {
        return showOpt;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }

    public int getJustShowOriginImg() {
        return justShowOriginImg;
    }

    public void setJustShowOriginImg(int justShowOriginImg) {
        this.justShowOriginImg = justShowOriginImg;
    }

    public int getReplace() {
        return replace;
    }

    public void setReplace(int replace) {
        this.replace = replace;
    }

    public int getGetOriginSize() {
        return getOriginSize;
    }

    public void setGetOriginSize(int getOriginSize) {
        this.getOriginSize = getOriginSize;
    }

    public int getImmediatelyEdit() {
        return immediatelyEdit;
    }

    public void setImmediatelyEdit(int immediatelyEdit) {
        this.immediatelyEdit = immediatelyEdit;
    }

    public int getShowReview() {
        return showReview;
    }

    public void setShowReview(int showReview) {
        this.showReview = showReview;
    }

    protected PreviewConfig(Parcel in) {
        // Reads the seven ints in the order writeToParcel writes them, edit first and showReview
        // last; a new flag must be added at the same position in both.
        edit = in.readInt();
        showOpt = in.readInt();
        justShowOriginImg = in.readInt();
        replace = in.readInt();
        getOriginSize = in.readInt();
        immediatelyEdit = in.readInt();
        showReview = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor relies on.
        dest.writeInt(edit);
        dest.writeInt(showOpt);
        dest.writeInt(justShowOriginImg);
        dest.writeInt(replace);
        dest.writeInt(getOriginSize);
        dest.writeInt(immediatelyEdit);
        dest.writeInt(showReview);
    }

    /**
     * Lets Parcel, AlbumItem's readValue and Intent extras rebuild a PreviewConfig.
     */
    public static final Creator<PreviewConfig> CREATOR = new Creator<PreviewConfig>() {
        @Override
        public PreviewConfig createFromParcel(Parcel in) {
            return new PreviewConfig(in);
        }

        @Override
        public PreviewConfig[] newArray(int size) {
            return new PreviewConfig[size];
        }
    };
}
