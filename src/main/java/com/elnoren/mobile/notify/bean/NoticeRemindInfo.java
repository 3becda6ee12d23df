/*
 * Holds the reminder settings of a notice and passes them as a Parcelable. There are five
 * channels, and each has an int on/off flag followed by a long send time. The Parcel constructor
 * and writeToParcel both go through the pairs in one order: email, SMS, voice, app, WeChat. Each
 * pair is flag then time, so both sides must change together.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the receivers of a notice are reminded besides the app: e-mail, SMS, voice call, app push, WeChat; each flag with its send time.
 */
public class NoticeRemindInfo implements Parcelable {

    private int send_msg_email;
    private long send_email_time;
    /**
     * The SMS pair is named send_msg_sms with send_msg_time, not send_sms_time. The getters and
     * setters keep these names.
     */
    private int send_msg_sms;
    private long send_msg_time;
    private int send_msg_voice;
    private long send_voice_time;
    private int send_msg_app;
    private long send_app_time;
    private int send_msg_wx;
    private long send_wx_time;

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public void setSend_msg_email(int send_msg_email) {
        this.send_msg_email = send_msg_email;
    }

    public long getSend_email_time() {
        return send_email_time;
    }

    public void setSend_email_time(long send_email_time) {
        this.send_email_time = send_email_time;
    }

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public void setSend_msg_sms(int send_msg_sms) {
        this.send_msg_sms = send_msg_sms;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    public void setSend_msg_time(long send_msg_time) {
        this.send_msg_time = send_msg_time;
    }

    public int getSend_msg_voice() {
        return send_msg_voice;
    }

    public void setSend_msg_voice(int send_msg_voice) {
        this.send_msg_voice = send_msg_voice;
    }

    public long getSend_voice_time() {
        return send_voice_time;
    }

    public void setSend_voice_time(long send_voice_time) {
        this.send_voice_time = send_voice_time;
    }

    public int getSend_msg_app() {
        return send_msg_app;
    }

    public void setSend_msg_app(int send_msg_app) {
        this.send_msg_app = send_msg_app;
    }

    public long getSend_app_time() {
        return send_app_time;
    }

    public void setSend_app_time(long send_app_time) {
        this.send_app_time = send_app_time;
    }

    public int getSend_msg_wx() {
        return send_msg_wx;
    }

    public void setSend_msg_wx(int send_msg_wx) {
        this.send_msg_wx = send_msg_wx;
    }

    public long getSend_wx_time() {
        return send_wx_time;
    }

    public void setSend_wx_time(long send_wx_time) {
        this.send_wx_time = send_wx_time;
    }

    public NoticeRemindInfo() {
    }

    /**
     * Reads int, long, int, long, and so on, five times. This matches the writes below exactly. If
     * one flag and time were swapped, a long would be read as an int and every later field would
     * shift.
     */
    protected NoticeRemindInfo(Parcel in) {
        send_msg_email = in.readInt();
        send_email_time = in.readLong();
        send_msg_sms = in.readInt();
        send_msg_time = in.readLong();
        send_msg_voice = in.readInt();
        send_voice_time = in.readLong();
        send_msg_app = in.readInt();
        send_app_time = in.readLong();
        send_msg_wx = in.readInt();
        send_wx_time = in.readLong();
    }

    /**
     * Writes each channel's flag with writeInt and its time with writeLong, in the same email,
     * SMS, voice, app, WeChat order that the constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(send_msg_email);
        dest.writeLong(send_email_time);
        dest.writeInt(send_msg_sms);
        dest.writeLong(send_msg_time);
        dest.writeInt(send_msg_voice);
        dest.writeLong(send_voice_time);
        dest.writeInt(send_msg_app);
        dest.writeLong(send_app_time);
        dest.writeInt(send_msg_wx);
        dest.writeLong(send_wx_time);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptor.
        return 0;
    }

    /**
     * Android rebuilds NoticeRemindInfo through this CREATOR, found by its exact name.
     */
    public static final Creator<NoticeRemindInfo> CREATOR = new Creator<NoticeRemindInfo>() {
        @Override
        public NoticeRemindInfo createFromParcel(Parcel in) {
            return new NoticeRemindInfo(in);
        }

        @Override
        public NoticeRemindInfo[] newArray(int size) {
            return new NoticeRemindInfo[size];
        }
    };
}
