/*
 * Row type for the record_video table, keyed by video id, ext id and puid together, holding a
 * name, a duration, a playing position, an insert time and a free-form extract string. The same
 * fields travel through a Parcel. writeToParcel and the Parcel constructor must handle them in one
 * fixed order: videoId, extId, puid, videoName, duration, playingTime, insertTime, extract.
 */
package com.elnoren.videoplayer.db;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

@Entity(tableName = "record_video", primaryKeys = {"video_id", "ext_id","puid"})
public class PlayerRecord implements Parcelable {

    @ColumnInfo(name = "video_id")
    @NonNull
    public String videoId;
    @ColumnInfo(name = "ext_id")
    @NonNull
    public String extId = "";
    // Without @ColumnInfo the column takes the field name, as duration and extract also do.
    @NonNull
    public String puid;
    @ColumnInfo(name = "video_name")
    public String videoName;
    public long duration;
    @ColumnInfo(name = "playing_time")
    public long playingTime;
    @ColumnInfo(name = "insert_time")
    public long insertTime;
    public String extract;

    // Leaves fields at their defaults: extId is "", videoId and puid are null and the numbers are
    // 0 until set.
    public PlayerRecord() {
    }

    public PlayerRecord(Parcel in) {
        // Reads in the order writeToParcel writes. Swapping either side shifts values into the
        // wrong fields, for example a duration landing in playingTime.
        videoId = in.readString();
        extId = in.readString();
        puid = in.readString();
        videoName = in.readString();
        duration = in.readLong();
        playingTime = in.readLong();
        insertTime = in.readLong();
        extract = in.readString();
    }

    public long getDuration() {
        return duration;
    }

    public String getExtId() {
        return extId;
    }

    public String getExtract() {
        return extract;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public long getPlayingTime() {
        return playingTime;
    }

    public String getPuid() {
        return puid;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setExtract(String extract) {
        this.extract = extract;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setPlayingTime(long playingTime) {
        this.playingTime = playingTime;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    @Override
    public int describeContents() {
        // Zero flags mean the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(extId);
        dest.writeString(puid);
        dest.writeString(videoName);
        dest.writeLong(duration);
        dest.writeLong(playingTime);
        dest.writeLong(insertTime);
        dest.writeString(extract);
    }

    // Android uses this creator to rebuild records from a Parcel and to allocate typed arrays of
    // them.
    public static final Creator<PlayerRecord> CREATOR = new Creator<PlayerRecord>() {
        @Override
        public PlayerRecord createFromParcel(Parcel in) {
            return new PlayerRecord(in);
        }

        @Override
        public PlayerRecord[] newArray(int size) {
            return new PlayerRecord[size];
        }
    };
}
