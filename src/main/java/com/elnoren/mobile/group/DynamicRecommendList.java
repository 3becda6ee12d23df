/*
 * A type number with a list of DynamicRecommend entries. It is made Parcelable by writing the
 * whole list as one JSON string with Gson, so the entry classes need not be Parcelable themselves.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DynamicRecommendList implements Parcelable {

    private List<DynamicRecommend> list;
    private int type;

    public List<DynamicRecommend> getList() {
        return list;
    }

    public int getType() {
        return type;
    }

    public DynamicRecommendList() {
    }

    protected DynamicRecommendList(Parcel in) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DynamicRecommend objects rather than maps. The string is read before the int because it
        // was written first.
        list = new Gson().fromJson(in.readString(), new TypeToken<List<DynamicRecommend>>() {}.getType());
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(list));
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicRecommendList> CREATOR = new Creator<DynamicRecommendList>() {
        @Override
        public DynamicRecommendList createFromParcel(Parcel in) {
            return new DynamicRecommendList(in);
        }

        @Override
        public DynamicRecommendList[] newArray(int size) {
            return new DynamicRecommendList[size];
        }
    };
}
