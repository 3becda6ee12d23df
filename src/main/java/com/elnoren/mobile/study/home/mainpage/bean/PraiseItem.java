/*
 * Records one praise as a row of the Room table praiseTable, linking a recommendId to a puid, and
 * also sends it through a Parcel. The Parcel carries id, recommendId and puid in that order, so a
 * row's database id survives the round trip.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

@Entity(tableName = "praiseTable")
public class PraiseItem implements Parcelable {
    /**
     * With autoGenerate, Room assigns the key on insert when id is 0, so a new item is inserted
     * with id left at its default.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long recommendId;
    public String puid;

    public long getId() {
        return id;
    }

    public String getPuid() {
        return puid;
    }

    public long getRecommendId() {
        return recommendId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.recommendId);
        dest.writeString(this.puid);
    }

    /**
     * Builds an empty item to be filled through the setters or public fields.
     */
    public PraiseItem() {
    }

    public PraiseItem(Parcel in) {
        this.id = in.readLong();
        this.recommendId = in.readLong();
        this.puid = in.readString();
    }

    public static final Parcelable.Creator<PraiseItem> CREATOR = new Parcelable.Creator<PraiseItem>() {
        @Override
        public PraiseItem createFromParcel(Parcel source) {
            return new PraiseItem(source);
        }

        @Override
        public PraiseItem[] newArray(int size) {
            return new PraiseItem[size];
        }
    };
}
