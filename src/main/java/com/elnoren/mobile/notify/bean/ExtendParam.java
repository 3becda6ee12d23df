/*
 * Carries a notification's extra parameter string and a read-display flag across Android parcels,
 * and pulls a course id out of that string when it holds JSON. writeToParcel writes showRead and
 * then cparams, and the Parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.CommonUtils2;

import org.json.JSONObject;

public class ExtendParam implements Parcelable {

    public String cparams;//通知附加参数
    public int showRead;

    /**
     * Reads the int first and then the string, matching writeToParcel; swapping the reads would
     * misread the bytes.
     */
    public ExtendParam(Parcel in) {
        showRead = in.readInt();
        cparams = in.readString();
    }

    /**
     * Returns a course id only when cparams is JSON whose funConfig object has funTag 1 and a
     * content object holding courseId. For example,
     * {"funConfig":{"funTag":1,"content":{"courseId":"42"}}} gives "42". Blank input returns ""
     * before any parsing. Invalid JSON, or a missing funConfig (optJSONObject then yields null and
     * the next call throws), ends in the catch block and also yields "".
     */
    public String getCourseId() {
        if (CommonUtils2.isBlank(cparams)) {
            return "";
        }
        String courseId = "";
        try {
            JSONObject jsContent = new JSONObject(cparams).optJSONObject("funConfig");
            if (jsContent.optInt("funTag") == 1) {
                JSONObject courseData = jsContent.optJSONObject("content");
                if (courseData != null && courseData.has("courseId")) {
                    courseId = courseData.optString("courseId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return courseId;
    }

    public static final Creator<ExtendParam> CREATOR = new Creator<ExtendParam>() {
        @Override
        public ExtendParam createFromParcel(Parcel in) {
            return new ExtendParam(in);
        }

        @Override
        public ExtendParam[] newArray(int size) {
            return new ExtendParam[size];
        }
    };

    public String getCparams() {
        return cparams;
    }

    /**
     * The no-arg constructor leaves cparams null, so getCourseId returns "" until setCparams is
     * called.
     */
    public ExtendParam() {
    }


    public int getShowRead() {
        return showRead;
    }


    public void setCparams(String cparams) {
        this.cparams = cparams;
    }


    public void setShowRead(int showRead) {
        this.showRead = showRead;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showRead);
        dest.writeString(cparams);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
