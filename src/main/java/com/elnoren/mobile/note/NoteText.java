/*
 * Wraps one text segment as a Parcelable so it can travel in intents and bundles; the parcel
 * carries just this single string.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 笔记正文中两张图片之间的一段文字。
 */
public class NoteText implements Parcelable {
    private String text;

    public NoteText() {
    }

    public NoteText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Accepts any CharSequence, such as an editor's Editable, and stores only its String snapshot;
     * a null argument stores null.
     */
    public void setText(CharSequence text) {
        this.text = text == null ? null : text.toString();
    }

    /**
     * Must read fields in the order writeToParcel writes them; with one field that is the single
     * readString.
     */
    protected NoteText(Parcel in) {
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteText> CREATOR = new Creator<NoteText>() {
        @Override
        public NoteText createFromParcel(Parcel in) {
            return new NoteText(in);
        }

        @Override
        public NoteText[] newArray(int size) {
            return new NoteText[size];
        }
    };
}
