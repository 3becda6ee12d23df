/*
 * Holds the four credential strings of a group: video and screen-share tokens, an app id and a
 * messaging token, as the field comments describe. It is parcelled as four strings in a fixed
 * order and read back through CREATOR. TokenInfo embeds it using writeParcelable and
 * readParcelable.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课堂活动 - 分组讨论的token信息
 */
public class LessonGroupToken implements Parcelable {
    //组内视频token
    public String rtc_video_token;
    //组内共享屏幕token
    public String rtc_screen_token;
    //组内小组appId
    public String rtc_appid;
    //组内消息token
    public String rtm_video_token;

    /**
     * All four fields are strings, so the read order must match writeToParcel exactly; a mismatch
     * would raise no error and would hand, say, the screen token to the video field.
     */
    public LessonGroupToken(Parcel in) {
        rtc_video_token = in.readString();
        rtc_screen_token = in.readString();
        rtc_appid = in.readString();
        rtm_video_token = in.readString();
    }

    public String getRtc_appid() {
        return rtc_appid;
    }

    public String getRtc_screen_token() {
        return rtc_screen_token;
    }

    public String getRtc_video_token() {
        return rtc_video_token;
    }

    public String getRtm_video_token() {
        return rtm_video_token;
    }

    public void setRtc_appid(String rtc_appid) {
        this.rtc_appid = rtc_appid;
    }

    public void setRtc_screen_token(String rtc_screen_token) {
        this.rtc_screen_token = rtc_screen_token;
    }

    public void setRtc_video_token(String rtc_video_token) {
        this.rtc_video_token = rtc_video_token;
    }

    public void setRtm_video_token(String rtm_video_token) {
        this.rtm_video_token = rtm_video_token;
    }

    @Override
    public String toString() {
        return "LessonGroupToken{" +
                "rtc_video_token='" + rtc_video_token + '\'' +
                ", rtc_screen_token='" + rtc_screen_token + '\'' +
                ", rtc_appid='" + rtc_appid + '\'' +
                ", rtm_video_token='" + rtm_video_token + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes rtc_video_token, rtc_screen_token, rtc_appid, then rtm_video_token. Null values pass
     * through, because writeString stores null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rtc_video_token);
        dest.writeString(rtc_screen_token);
        dest.writeString(rtc_appid);
        dest.writeString(rtm_video_token);
    }

    /**
     * TokenInfo's Parcel constructor reaches this through readParcelable, after the class is
     * looked up by name with LessonGroupToken's class loader.
     */
    public static final Creator<LessonGroupToken> CREATOR = new Creator<LessonGroupToken>() {
        @Override
        public LessonGroupToken createFromParcel(Parcel in) {
            return new LessonGroupToken(in);
        }

        @Override
        public LessonGroupToken[] newArray(int size) {
            return new LessonGroupToken[size];
        }
    };
}
