/*
 * Ties one group's token set to its chat id, group id and channel id. The nested LessonGroupToken
 * is written first with writeParcelable, which records its class name before its fields, and the
 * three scalars follow. The Parcel constructor reads them back in the same order. equals and
 * hashCode cover the same four fields, so two entries match only when all four compare equal.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 课堂活动 - 分组讨论的rtc token信息
 */
public class TokenInfo implements Parcelable {
    //RTC Token信息
    public LessonGroupToken grouptokens;
    //聊天id
    public String chatId;
    // 所属组id
    public long groupid;
    //组频道id
    public String channelId;

    public TokenInfo(Parcel in) {
        // The class loader resolves the class name stored by writeParcelable; a null grouptokens
        // written there comes back as null.
        grouptokens = in.readParcelable(LessonGroupToken.class.getClassLoader());
        chatId = in.readString();
        groupid = in.readLong();
        channelId = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals a plain TokenInfo.
        if (o == null || TokenInfo.class != o.getClass()) return false;

        TokenInfo tokenInfo = (TokenInfo) o;
        return groupid == tokenInfo.groupid &&
                Objects.equals(grouptokens, tokenInfo.grouptokens) &&
                Objects.equals(chatId, tokenInfo.chatId) &&
                Objects.equals(channelId, tokenInfo.channelId);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChatId() {
        return chatId;
    }

    public long getGroupid() {
        return groupid;
    }

    public LessonGroupToken getGrouptokens() {
        return grouptokens;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects keep equal hashes;
        // Objects.hash boxes groupid to a Long.
        return Objects.hash(grouptokens, chatId, groupid, channelId);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public void setGrouptokens(LessonGroupToken grouptokens) {
        this.grouptokens = grouptokens;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(grouptokens, flags);
        dest.writeString(chatId);
        dest.writeLong(groupid);
        dest.writeString(channelId);
    }

    public static final Creator<TokenInfo> CREATOR = new Creator<TokenInfo>() {
        @Override
        public TokenInfo createFromParcel(Parcel in) {
            return new TokenInfo(in);
        }

        @Override
        public TokenInfo[] newArray(int size) {
            return new TokenInfo[size];
        }
    };
}
