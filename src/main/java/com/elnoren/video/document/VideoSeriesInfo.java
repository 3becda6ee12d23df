/*
 * Describes one video series and can travel both as a Parcelable, through Android intents and
 * bundles, and by Java serialization. The parcel constructor and writeToParcel move the same
 * fourteen fields in the same order. CREATOR is the factory Android looks up to rebuild instances.
 */
package com.elnoren.video.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A video series: its id, title and introduction, its speaker, whether its videos may be downloaded, where to start playing and the statistics module it is counted in.
 */
public class VideoSeriesInfo implements Parcelable, Serializable {
    private String seriesid;
    private String title;
    private String summary;
    private String abstracts;
    private String speaker;
    private String keySpeaker;
    private String speakerPosition;
    private String speakerInstructors;
    private String speakerIntroduction;
    private boolean canDownLoad;
    private int playPosition;
    private int moduleId;
    private String score;
    private String scoreCount;

    /**
     * For callers that fill the fields through setters; until then every field is null, false or
     * 0.
     */
    public VideoSeriesInfo() {
    }

    public String getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    /**
     * getSerid and setSerid are second names for seriesid, so both pairs read and write one field.
     */
    public String getSerid() {
        return seriesid;
    }

    public void setSerid(String serid) {
        this.seriesid = serid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setKeySpeaker(String keySpeaker) {
        this.keySpeaker = keySpeaker;
    }

    public void setSpeakerPosition(String speakerPosition) {
        this.speakerPosition = speakerPosition;
    }

    public void setSpeakerInstructors(String speakerInstructors) {
        this.speakerInstructors = speakerInstructors;
    }

    public void setSpeakerIntroduction(String speakerIntroduction) {
        this.speakerIntroduction = speakerIntroduction;
    }

    public boolean isCanDownLoad() {
        return canDownLoad;
    }

    public void setCanDownLoad(boolean canDownLoad) {
        this.canDownLoad = canDownLoad;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * moduleId has no setter in this class; outside a parcel it stays 0.
     */
    public int getModuleId() {
        return moduleId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScoreCount(String scoreCount) {
        this.scoreCount = scoreCount;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one place but not the other shifts every later value into the wrong
     * field.
     */
    protected VideoSeriesInfo(Parcel in) {
        seriesid = in.readString();
        title = in.readString();
        summary = in.readString();
        abstracts = in.readString();
        speaker = in.readString();
        keySpeaker = in.readString();
        speakerPosition = in.readString();
        speakerInstructors = in.readString();
        speakerIntroduction = in.readString();
        // The boolean travels as one byte, and any non-zero byte reads as true.
        canDownLoad = in.readByte() != 0;
        playPosition = in.readInt();
        moduleId = in.readInt();
        score = in.readString();
        scoreCount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel's writeString accepts null and readString gives null back, so unset strings
        // survive the round trip.
        dest.writeString(seriesid);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(abstracts);
        dest.writeString(speaker);
        dest.writeString(keySpeaker);
        dest.writeString(speakerPosition);
        dest.writeString(speakerInstructors);
        dest.writeString(speakerIntroduction);
        dest.writeByte((byte) (canDownLoad ? 1 : 0));
        dest.writeInt(playPosition);
        dest.writeInt(moduleId);
        dest.writeString(score);
        dest.writeString(scoreCount);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling; newArray gives typed arrays
     * of the class.
     */
    public static final Creator<VideoSeriesInfo> CREATOR = new Creator<VideoSeriesInfo>() {
        @Override
        public VideoSeriesInfo createFromParcel(Parcel in) {
            return new VideoSeriesInfo(in);
        }

        @Override
        public VideoSeriesInfo[] newArray(int size) {
            return new VideoSeriesInfo[size];
        }
    };
}
