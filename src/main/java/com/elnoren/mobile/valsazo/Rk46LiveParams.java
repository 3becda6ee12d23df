/*
 * Carries one live room's ids and stream addresses between screens as a Parcelable. The Parcel
 * constructor and writeToParcel handle the eight strings in one fixed order, and CREATOR calls
 * that constructor, so a round trip restores every field. Null fields come through unchanged,
 * since Parcel's string read and write both accept null.
 */
package com.elnoren.mobile.valsazo;

import android.os.Parcel;
import android.os.Parcelable;
/** A 4.6 live room: room ids, topic, the live pull stream, the recorded/playback streams and the viewer page (extra "live_params"). */
public class Rk46LiveParams implements Parcelable {
    private String courseId;
    private String roomid;
    private String sub_roomid;
    private String topic;
    private String pull_rtmp;
    private String m3u8_record_url;
    private String playback_url;
    private String viewer_url;

    public Rk46LiveParams() {
    }

    /**
     * Reads must follow writeToParcel field for field; adding or moving a field on one side only
     * shifts every later value into the wrong field.
     */
    protected Rk46LiveParams(Parcel in) {
        courseId = in.readString();
        roomid = in.readString();
        sub_roomid = in.readString();
        topic = in.readString();
        pull_rtmp = in.readString();
        m3u8_record_url = in.readString();
        playback_url = in.readString();
        viewer_url = in.readString();
    }

    /**
     * This order is the layout the protected constructor reads back, from courseId first to
     * viewer_url last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(roomid);
        dest.writeString(sub_roomid);
        dest.writeString(topic);
        dest.writeString(pull_rtmp);
        dest.writeString(m3u8_record_url);
        dest.writeString(playback_url);
        dest.writeString(viewer_url);
    }

    @Override
    public int describeContents() {
        // 0 because the contents hold no file descriptors.
        return 0;
    }

    /**
     * The framework looks up this static field by name to rebuild an instance from a Parcel.
     */
    public static final Creator<Rk46LiveParams> CREATOR = new Creator<Rk46LiveParams>() {
        @Override
        public Rk46LiveParams createFromParcel(Parcel in) {
            return new Rk46LiveParams(in);
        }

        @Override
        public Rk46LiveParams[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new Rk46LiveParams[size];
        }
    };

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getSub_roomid() {
        return sub_roomid;
    }

    public void setSub_roomid(String sub_roomid) {
        this.sub_roomid = sub_roomid;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getPull_rtmp() {
        return pull_rtmp;
    }

    public void setPull_rtmp(String pull_rtmp) {
        this.pull_rtmp = pull_rtmp;
    }

    public String getM3u8_record_url() {
        return m3u8_record_url;
    }

    public void setM3u8_record_url(String m3u8_record_url) {
        this.m3u8_record_url = m3u8_record_url;
    }

    public String getPlayback_url() {
        return playback_url;
    }

    public void setPlayback_url(String playback_url) {
        this.playback_url = playback_url;
    }

    public String getViewer_url() {
        return viewer_url;
    }

    public void setViewer_url(String viewer_url) {
        this.viewer_url = viewer_url;
    }
}
