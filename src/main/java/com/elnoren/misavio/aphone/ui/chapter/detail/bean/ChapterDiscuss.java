/*
 * Holds a chapter's bbsid, chapterId and jsonExtra strings and carries them between Android
 * components as a Parcelable. Writing and reading go field by field in one fixed order.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChapterDiscuss implements Parcelable {

    private String bbsid;
    private String chapterId;
    private String jsonExtra;

    public String getBbsid() {
        return bbsid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getJsonExtra() {
        return jsonExtra;
    }

    public void setJsonExtra(String jsonExtra) {
        this.jsonExtra = jsonExtra;
    }

    public ChapterDiscuss() {
    }

    /**
     * Reads the three strings in the same order writeToParcel wrote them. Adding or reordering a
     * field means changing both methods together, or values land in the wrong fields.
     */
    protected ChapterDiscuss(Parcel in) {
        bbsid = in.readString();
        chapterId = in.readString();
        jsonExtra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
        dest.writeString(chapterId);
        dest.writeString(jsonExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChapterDiscuss> CREATOR = new Creator<ChapterDiscuss>() {
        @Override
        public ChapterDiscuss createFromParcel(Parcel in) {
            return new ChapterDiscuss(in);
        }

        @Override
        public ChapterDiscuss[] newArray(int size) {
            return new ChapterDiscuss[size];
        }
    };
}
