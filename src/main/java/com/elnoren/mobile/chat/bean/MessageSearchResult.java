/*
 * Groups the messages a search found in one conversation with that conversation's display data:
 * title, picture or pictures, icon, types, course info and the time of its newest hit. Hits are
 * collected with add into a list that both constructors create, and results sort newest first. It
 * can pass through a Parcel, but only the display data crosses; the hit list is recreated empty on
 * the other side.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.EmMessage;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation that a search found.
 */
public class MessageSearchResult implements Parcelable, Comparable<MessageSearchResult> {
    private String id;
    private String title;
    private String pic;
    private List<String> listPic;
    private int imageResource;
    private int iconType;
    private int conversationType;
    /**
     * Has no setter, so it gets a value only from a Parcel and otherwise stays 0.
     */
    private int type;
    private long lastMsgTime;
    private ChatCourseInfo chatCourseInfo;
    /**
     * Never null after construction, since both constructors create it; add and getListMsg can be
     * used at once.
     */
    private List<EmMessage> listMsg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<String> getListPic() {
        return listPic;
    }

    public void setListPic(List<String> listPic) {
        this.listPic = listPic;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public int getType() {
        return type;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public List<EmMessage> getListMsg() {
        return listMsg;
    }

    public MessageSearchResult() {
        listMsg = new ArrayList<>();
    }

    public void add(EmMessage message) {
        listMsg.add(message);
    }

    /**
     * Reads in the same order writeToParcel writes. listPic comes back null when it was written as
     * null.
     */
    protected MessageSearchResult(Parcel in) {
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        listPic = in.createStringArrayList();
        imageResource = in.readInt();
        iconType = in.readInt();
        conversationType = in.readInt();
        type = in.readInt();
        lastMsgTime = in.readLong();
        // The class loader of ChatCourseInfo lets the Parcel find that class while unmarshalling.
        chatCourseInfo = in.readParcelable(ChatCourseInfo.class.getClassLoader());
        // The hits are not in the Parcel, so the list starts empty after a trip through it.
        listMsg = new ArrayList<>();
    }

    /** Newest first: the result whose latest found message is newer comes first. */
    @Override
    public int compareTo(MessageSearchResult other) {
        // Example: this at 200 and other at 100 gives Long.compare(100, 200) = -1, so this result
        // comes first.
        return Long.compare(other.lastMsgTime, lastMsgTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The found messages stay in memory only: they are looked up again from the store. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeStringList(listPic);
        dest.writeInt(imageResource);
        dest.writeInt(iconType);
        dest.writeInt(conversationType);
        dest.writeInt(type);
        dest.writeLong(lastMsgTime);
        // Written last, matching the read order of the Parcel constructor.
        dest.writeParcelable(chatCourseInfo, flags);
    }

    public static final Creator<MessageSearchResult> CREATOR = new Creator<MessageSearchResult>() {
        @Override
        public MessageSearchResult createFromParcel(Parcel in) {
            return new MessageSearchResult(in);
        }

        @Override
        public MessageSearchResult[] newArray(int size) {
            return new MessageSearchResult[size];
        }
    };
}
