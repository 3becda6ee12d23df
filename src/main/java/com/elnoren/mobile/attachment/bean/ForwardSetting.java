/*
 * Holds the class, chat and chapter a forwarded attachment refers to, plus the nested CourseList,
 * and copies all of it through a Parcel. Only chapterid and course can be set from outside. The
 * other fields are filled by the Parcel constructor or keep their defaults after the public one.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a forwarded course or knowledge attachment opens: the class (id, its group and chat, its
 * states), its course and the chapter.
 */
public class ForwardSetting implements Parcelable {
    private String id;
    private String bbsid;
    private String chatid;
    private int isretire;
    /**
     * Travels as a byte: true is written as 1 and false as 0, and any non-zero byte reads back as
     * true.
     */
    private boolean isstart;
    private int isthirdaq;
    private int state;
    private String chapterid;
    private CourseList course;

    public ForwardSetting() {
    }

    public String getId() {
        return id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public int getIsretire() {
        return isretire;
    }

    public boolean isstart() {
        return isstart;
    }

    public int getIsthirdaq() {
        return isthirdaq;
    }

    public int getState() {
        return state;
    }

    public void setChapterid(String chapterid) {
        this.chapterid = chapterid;
    }

    public CourseList getCourse() {
        return course;
    }

    public void setCourse(CourseList course) {
        this.course = course;
    }

    protected ForwardSetting(Parcel in) {
        id = in.readString();
        bbsid = in.readString();
        chatid = in.readString();
        isretire = in.readInt();
        isstart = in.readByte() != 0;
        isthirdaq = in.readInt();
        state = in.readInt();
        chapterid = in.readString();
        // With CourseList's class loader the Parcel can find CourseList.CREATOR; a null course is
        // written and read back as null.
        course = in.readParcelable(CourseList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bbsid);
        dest.writeString(chatid);
        dest.writeInt(isretire);
        dest.writeByte((byte) (isstart ? 1 : 0));
        dest.writeInt(isthirdaq);
        dest.writeInt(state);
        dest.writeString(chapterid);
        // Last, to match the read order in the constructor.
        dest.writeParcelable(course, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardSetting> CREATOR = new Creator<ForwardSetting>() {
        @Override
        public ForwardSetting createFromParcel(Parcel in) {
            return new ForwardSetting(in);
        }

        @Override
        public ForwardSetting[] newArray(int size) {
            return new ForwardSetting[size];
        }
    };
}
