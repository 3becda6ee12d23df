/*
 * A Parcelable reply record: content, name, nick, puid, replyId, uid, and time as a long. It has
 * only getters, so fields stay at their defaults unless set through reflection or read from a
 * Parcel. The Parcel constructor reads String, String, String, int, int, long, int in the order
 * writeToParcel writes them.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class LastReply implements Parcelable {

    private String content;
    private String name;
    private String nick;
    private int puid;
    private int replyId;
    private long time;
    private int uid;

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public int getPuid() {
        return puid;
    }

    public int getReplyId() {
        return replyId;
    }

    public long getTime() {
        return time;
    }

    public int getUid() {
        return uid;
    }

    public LastReply() {
    }

    protected LastReply(Parcel in) {
        content = in.readString();
        name = in.readString();
        nick = in.readString();
        puid = in.readInt();
        replyId = in.readInt();
        // Must be readLong to match writeLong; reading it as an int would leave half of it to be
        // taken as uid.
        time = in.readLong();
        uid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeInt(puid);
        dest.writeInt(replyId);
        dest.writeLong(time);
        dest.writeInt(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LastReply> CREATOR = new Creator<LastReply>() {
        @Override
        public LastReply createFromParcel(Parcel in) {
            return new LastReply(in);
        }

        @Override
        public LastReply[] newArray(int size) {
            return new LastReply[size];
        }
    };
}
