/*
 * An image in a note that adds a local file time to TopicImage and builds the mark standing for
 * the image inside a note body. ContentItems reverses this by cutting the prefix and suffix off a
 * matched mark.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;

import com.elnoren.mobile.group.TopicImage;

/**
 * 笔记中的一张图片。正文里以 {@link #getString()} 的标记占位（见 {@link Note#IMAGE_PATTEN}），
 * 本地信息存在 NoteImageDao。
 */
public class NoteImage extends TopicImage {
    /** 图片标记的前缀，后接图片 code，以全角右括号结束。 */
    public static final String MARK_PREFIX = "\uff08\u2116\u2642\u25ce\u251f\u03be\u03c8\u253d";
    /**
     * Closing character of the mark.
     */
    public static final String MARK_SUFFIX = "\uff09";

    private long localFileTime;

    public NoteImage() {
    }

    public long getLocalFileTime() {
        return localFileTime;
    }

    public void setLocalFileTime(long localFileTime) {
        this.localFileTime = localFileTime;
    }

    /**
     * 图片在正文中的占位标记。
     */
    public String getString() {
        // A null code yields the text null between the prefix and suffix, through Java string
        // concatenation.
        return MARK_PREFIX + getCode() + MARK_SUFFIX;
    }

    /**
     * Reads the parent's fields first, then localFileTime, matching writeToParcel.
     */
    protected NoteImage(Parcel in) {
        super(in);
        localFileTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(localFileTime);
    }

    public static final Creator<NoteImage> CREATOR = new Creator<NoteImage>() {
        @Override
        public NoteImage createFromParcel(Parcel in) {
            return new NoteImage(in);
        }

        @Override
        public NoteImage[] newArray(int size) {
            return new NoteImage[size];
        }
    };
}
