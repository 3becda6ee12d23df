/*
 * Holds a card's content, source and source key as three strings and copies them through a Parcel
 * in that fixed order.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card shown on an attachment: its content and the source it comes from (with its key).
 */
public class CardInfo implements Parcelable {
    /**
     * Plain strings: the class neither parses the content nor checks the key against the source.
     */
    private String content;
    private String source;
    private String sourcekey;

    public CardInfo() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourcekey() {
        return sourcekey;
    }

    public void setSourcekey(String sourcekey) {
        this.sourcekey = sourcekey;
    }

    /**
     * Reads content, source and sourcekey in the order writeToParcel writes them; any of them may
     * be null.
     */
    protected CardInfo(Parcel in) {
        content = in.readString();
        source = in.readString();
        sourcekey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(source);
        dest.writeString(sourcekey);
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
