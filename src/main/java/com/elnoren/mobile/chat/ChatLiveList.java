/*
 * Wraps a list of ChatLiveInfo2 entries so the whole list travels as one Parcelable. Each element
 * is flattened through its own writeToParcel and rebuilt with ChatLiveInfo2.CREATOR.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * The live streams going on in a course chat.
 */
public class ChatLiveList implements Parcelable {
    private List<ChatLiveInfo2> liveList;

    public List<ChatLiveInfo2> getLiveList() {
        return liveList;
    }

    public ChatLiveList() {
    }

    protected ChatLiveList(Parcel in) {
        // A null list written by writeTypedList reads back as null rather than empty, so
        // getLiveList can return null.
        liveList = in.createTypedArrayList(ChatLiveInfo2.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(liveList);
    }

    public static final Creator<ChatLiveList> CREATOR = new Creator<ChatLiveList>() {
        @Override
        public ChatLiveList createFromParcel(Parcel in) {
            return new ChatLiveList(in);
        }

        @Override
        public ChatLiveList[] newArray(int size) {
            return new ChatLiveList[size];
        }
    };
}
