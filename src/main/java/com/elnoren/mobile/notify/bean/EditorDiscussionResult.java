/*
 * Carries a discussion written in the editor across an Intent or Bundle as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the same three fields in the same order: title,
 * detail, then images.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A discussion written in the editor, handed back to the caller (extra "EDResult") to insert into a page.
 */
public class EditorDiscussionResult implements Parcelable {

    public String title;
    public String detail;
    public List<String> images;

    public EditorDiscussionResult() {
    }

    /**
     * Reads back in exactly the order writeToParcel writes: two strings, then the string list.
     * Reordering either side would shift every later field.
     */
    protected EditorDiscussionResult(Parcel in) {
        title = in.readString();
        detail = in.readString();
        // Gives a new ArrayList built from the parcel. It is null when a null images list was
        // written.
        images = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeStringList(images);
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Android uses CREATOR by this exact name to rebuild the object, for example from
     * getParcelableExtra.
     */
    public static final Creator<EditorDiscussionResult> CREATOR = new Creator<EditorDiscussionResult>() {
        @Override
        public EditorDiscussionResult createFromParcel(Parcel in) {
            return new EditorDiscussionResult(in);
        }

        @Override
        public EditorDiscussionResult[] newArray(int size) {
            return new EditorDiscussionResult[size];
        }
    };
}
