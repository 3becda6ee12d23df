/*
 * Holds a live lesson's share title, text, cover image and page link, and moves them across a
 * Parcel as four strings. It travels nested inside RkParams, whose parcel code reads it using this
 * class's loader.
 */
package com.elnoren.mobile.valsazo;

import android.os.Parcel;
import android.os.Parcelable;
/** What a live lesson shares: title, text, cover image and the page link (ShareDialog). */
public class RkShareParams implements Parcelable {
    private String title;
    private String content;
    private String cover;
    private String webUrl;

    public RkShareParams() {
    }

    /**
     * The four strings are read in the same order writeToParcel writes them: title, content,
     * cover, webUrl. A new field must go at the same position in both methods, or every later
     * field shifts.
     */
    protected RkShareParams(Parcel in) {
        title = in.readString();
        content = in.readString();
        cover = in.readString();
        webUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(cover);
        dest.writeString(webUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets readParcelable in RkParams rebuild the nested share data through the protected
     * constructor.
     */
    public static final Creator<RkShareParams> CREATOR = new Creator<RkShareParams>() {
        @Override
        public RkShareParams createFromParcel(Parcel in) {
            return new RkShareParams(in);
        }

        @Override
        public RkShareParams[] newArray(int size) {
            return new RkShareParams[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
