/*
 * Holds a link preview's title, text, preview image URL and target URL, and returns them in
 * toString as a quoted field list. It moves them across components as a Parcelable by writing the
 * four strings in declaration order and reading them back in that order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttLinker implements Parcelable {
    public String title;		// 标题
    public String textContent;	// 内容
    public String imgUrl;		// 预览图url
    public String url;			// 跳转链接

    public AttLinker(){
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Null fields appear as the text null inside the quotes, for example title='null', because
        // string concatenation turns a null reference into that word.
        return "AttLinker{" +
                "title='" + title + '\'' +
                ", textContent='" + textContent + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.textContent);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them. Because all four are strings,
     * swapping any two reads would silently swap those fields.
     */
    public AttLinker(Parcel in) {
        this.title = in.readString();
        this.textContent = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<AttLinker> CREATOR = new Parcelable.Creator<AttLinker>() {
        @Override
        public AttLinker createFromParcel(Parcel source) {
            return new AttLinker(source);
        }

        @Override
        public AttLinker[] newArray(int size) {
            return new AttLinker[size];
        }
    };
}
