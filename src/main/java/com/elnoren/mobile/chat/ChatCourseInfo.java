/*
 * Adds chat-specific course fields to AttCourseInfo and carries them through Android Parcel
 * marshalling. writeToParcel writes the superclass data first, then these seven fields. The Parcel
 * constructor reads them back in the same order, so any new field must be written and read at
 * matching positions. The no-arg constructor leaves the defaults: false, zero and null.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttCourseInfo;

import app.lib.common.annotation.FileUtils2;

public class ChatCourseInfo extends AttCourseInfo {
    @FileUtils2
    public String chatid;
    @FileUtils2
    public boolean isTeacher = false;
    @FileUtils2
    public int classscore;
    @FileUtils2
    public String clazzName;
    @FileUtils2
    public int isMirror;
    @FileUtils2
    public int isCourseSquare;
    @FileUtils2
    public String courseSquareUrl;

    public String getChatid() {
        return chatid;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public int getClassscore() {
        return classscore;
    }

    public String getClazzName() {
        return clazzName;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public int getIsCourseSquare() {
        return isCourseSquare;
    }

    public String getCourseSquareUrl() {
        return courseSquareUrl;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public void setClassscore(int classscore) {
        this.classscore = classscore;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setIsCourseSquare(int isCourseSquare) {
        this.isCourseSquare = isCourseSquare;
    }

    public void setCourseSquareUrl(String courseSquareUrl) {
        this.courseSquareUrl = courseSquareUrl;
    }

    /**
     * Returning 0 declares that no file descriptors are among the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.chatid);
        // The flag is written as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isTeacher ? (byte) 1 : (byte) 0);
        dest.writeInt(this.classscore);
        dest.writeString(this.clazzName);
        dest.writeInt(this.isMirror);
        dest.writeInt(this.isCourseSquare);
        dest.writeString(this.courseSquareUrl);
    }

    public ChatCourseInfo() {
    }

    public ChatCourseInfo(Parcel in) {
        // Superclass fields come first in the stream, matching the super.writeToParcel call.
        super(in);
        this.chatid = in.readString();
        this.isTeacher = in.readByte() != 0;
        this.classscore = in.readInt();
        this.clazzName = in.readString();
        this.isMirror = in.readInt();
        this.isCourseSquare = in.readInt();
        this.courseSquareUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances. createFromParcel delegates
     * to the Parcel constructor, and newArray allocates an array of the requested size with null
     * entries.
     */
    public static final Parcelable.Creator<ChatCourseInfo> CREATOR = new Parcelable.Creator<ChatCourseInfo>() {
        @Override
        public ChatCourseInfo createFromParcel(Parcel source) {
            return new ChatCourseInfo(source);
        }

        @Override
        public ChatCourseInfo[] newArray(int size) {
            return new ChatCourseInfo[size];
        }
    };
}
