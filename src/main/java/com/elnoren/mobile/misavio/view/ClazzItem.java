/*
 * A picker entry that Android can pass between components as a Parcel, holding an id, a title, a
 * subtitle and a selected flag. Its fields are set through the constructor or setters and are read
 * back by the Parcel constructor in the order writeToParcel wrote them.
 */
package com.elnoren.mobile.misavio.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One class in a class picker: its id, the shown title and subtitle, and whether it is selected.
 * An item id of "-100" marks the "all classes" entry.
 */
public class ClazzItem implements Parcelable {
    public static final String ID_ALL = "-100";

    private String itemId;
    private String title;
    private String subtitle;
    private boolean select;

    public ClazzItem() {
    }

    public ClazzItem(String itemId, String title, String subtitle) {
        this.itemId = itemId;
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: itemId, title, subtitle, then the
     * flag. Reordering either side alone would shift each value into the wrong field.
     */
    protected ClazzItem(Parcel in) {
        itemId = in.readString();
        title = in.readString();
        subtitle = in.readString();
        // Any nonzero byte reads as selected. The writer only emits 1 or 0.
        select = in.readByte() != 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild items and arrays of items, for example from
     * an Intent or a saved Bundle.
     */
    public static final Creator<ClazzItem> CREATOR = new Creator<ClazzItem>() {
        @Override
        public ClazzItem createFromParcel(Parcel in) {
            return new ClazzItem(in);
        }

        @Override
        public ClazzItem[] newArray(int size) {
            return new ClazzItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(title);
        dest.writeString(subtitle);
        // The flag goes out as the byte 1 or 0, matching the != 0 test in the Parcel constructor.
        dest.writeByte((byte) (select ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
