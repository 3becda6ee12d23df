/*
 * Holds one live stream's display data (an icon URL and two names) and lets it pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the three
 * strings in one fixed order.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live stream going on in a course chat.
 */
public class ChatLiveInfo2 implements Parcelable {
    private String iconUrl;
    private String userName;
    private String viewerName;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getViewerName() {
        return viewerName;
    }

    /**
     * Leaves all three fields null; there are no setters, so within this class only the Parcel
     * constructor assigns them.
     */
    public ChatLiveInfo2() {
    }

    protected ChatLiveInfo2(Parcel in) {
        iconUrl = in.readString();
        userName = in.readString();
        viewerName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconUrl);
        dest.writeString(userName);
        dest.writeString(viewerName);
    }

    public static final Creator<ChatLiveInfo2> CREATOR = new Creator<ChatLiveInfo2>() {
        @Override
        public ChatLiveInfo2 createFromParcel(Parcel in) {
            return new ChatLiveInfo2(in);
        }

        @Override
        public ChatLiveInfo2[] newArray(int size) {
            return new ChatLiveInfo2[size];
        }
    };
}
