/*
 * Carries one int average score through a Parcel, written and read as a single int in the same
 * position.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoreItem implements Parcelable {

    /**
     * Held as an int, so it carries whole numbers only; a ScoreItem built with the no-arg
     * constructor reports 0.
     */
    private int avg_score;

    public int getAvg_score() {
        return avg_score;
    }

    public ScoreItem() {
    }

    protected ScoreItem(Parcel in) {
        avg_score = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(avg_score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScoreItem> CREATOR = new Creator<ScoreItem>() {
        @Override
        public ScoreItem createFromParcel(Parcel in) {
            return new ScoreItem(in);
        }

        @Override
        public ScoreItem[] newArray(int size) {
            return new ScoreItem[size];
        }
    };
}
