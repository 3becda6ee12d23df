/*
 * Describes one entry of the message list (display data, unread and pin state, and flags) and
 * converts it to and from three forms: a Gson JSON string through toJsonStr and fromJsonStr, an
 * Android Parcel, and the live object. The two static converters translate between conversation
 * types and message-species types, so an entry built from a species can find its counter again.
 * The transient fields hold view-side data that the Parcel form leaves out and that Gson's default
 * settings skip; content survives a Parcel only as plain text.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import json.gson.GsonProvider;

/**
 * One row of the message list: a chat with a person (type 1, 17) or a group (2), a course chat
 * (11), a folder (21), or one of the fixed entries (inbox 3, contacts 13, message species 10, ...).
 * Its JSON form ({@link #toJsonStr()}) is kept in the IM conversation's ext field.
 */
public class ConversationInfo implements Parcelable {
    private String id;
    private String title;
    /**
     * May hold styled text; writeToParcel stores only its toString(), so styling is lost across a
     * Parcel and the rebuilt value is a plain String.
     */
    private transient CharSequence content;
    private int type;
    private String pic;
    private List<String> listPic;
    private int imageResourse;
    private int unReadCount;
    private long lastMsgTime;
    private long cacheMsgTime;
    private int showNum;
    /**
     * Starts at -1, meaning not pinned. Gson builds the object through the no-arg constructor, so
     * JSON without a top key also leaves -1 rather than 0.
     */
    private int top = -1;
    private int msgStatus;
    private boolean draft;
    private boolean atMe;
    private boolean replyMe;
    private boolean noDisturbing;
    private boolean myGroup;
    private String tag;
    private ChatCourseInfo chatCourseInfo;
    /**
     * tagObj and tagObj2 live only in memory: neither is written to the Parcel, so both come back
     * null after a Parcel round trip.
     */
    private transient Parcelable tagObj;
    private transient Object tagObj2;

    public ConversationInfo() {
    }

    /** The conversation type of a message species (see {@link #convertToMessageSpeciesType}); 0 for species not listed. */
    public static int convertFromMessageSpeciesType(int speciesType) {
        // Example: species 1 gives 10, 13 gives 22, 7 stays 7, and 2, 10 or 22 give 0. Because 10
        // and 22 are not passed through, a conversation type of 10 or 22 can only come from
        // species 1 or 13. This keeps the two converters inverse for every listed species.
        switch (speciesType) {
            case 1:
                return 10;
            case 13:
                return 22;
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 12:
            case 14:
            case 18:
            case 20:
            case 23:
            case 24:
            case 25:
                return speciesType;
            default:
                return 0;
        }
    }

    /** The message species whose unread count a conversation entry of the given type shows. */
    public static int convertToMessageSpeciesType(int conversationType) {
        // Any type other than 10 and 22 comes back unchanged. For example, 2 gives 2 even though
        // convertFromMessageSpeciesType(2) is 0, so the result is a real species only for types
        // that converter can produce.
        if (conversationType == 10) {
            return 1;
        } else if (conversationType == 22) {
            return 13;
        }
        return conversationType;
    }

    public static ConversationInfo fromJsonStr(String json) {
        // Null or empty input returns null without calling Gson.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, ConversationInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJsonStr() {
        // Pairs with fromJsonStr: both go through GsonProvider.getGson(), so any naming or
        // exclusion rules it sets apply in both directions.
        return GsonProvider.getGson().toJson(this);
    }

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

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getImageResourse() {
        return imageResourse;
    }

    public void setImageResourse(int imageResourse) {
        this.imageResourse = imageResourse;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setCacheMsgTime(long cacheMsgTime) {
        this.cacheMsgTime = cacheMsgTime;
    }

    /** The time the list sorts by: the last message, or a later draft. */
    public long getLastSortTime() {
        // Example: lastMsgTime 1000 and cacheMsgTime 1500 give 1500. With cacheMsgTime left at 0,
        // the last message time is used.
        return Math.max(lastMsgTime, cacheMsgTime);
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    /** The pin rank, or -1 when not pinned. */
    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isAtMe() {
        return atMe;
    }

    public void setAtMe(boolean atMe) {
        this.atMe = atMe;
    }

    public boolean isReplyMe() {
        return replyMe;
    }

    public void setReplyMe(boolean replyMe) {
        this.replyMe = replyMe;
    }

    public boolean isNoDisturbing() {
        return noDisturbing;
    }

    public void setNoDisturbing(boolean noDisturbing) {
        this.noDisturbing = noDisturbing;
    }

    public boolean isMyGroup() {
        return myGroup;
    }

    public void setMyGroup(boolean myGroup) {
        this.myGroup = myGroup;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    public Parcelable getTagObj() {
        return tagObj;
    }

    public void setTagObj(Parcelable tagObj) {
        this.tagObj = tagObj;
    }

    public Object getTagObj2() {
        return tagObj2;
    }

    public void setTagObj2(Object tagObj2) {
        this.tagObj2 = tagObj2;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added or moved on one
     * side must change on the other too, or every later value is read from the wrong slot.
     */
    protected ConversationInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        type = in.readInt();
        pic = in.readString();
        listPic = in.createStringArrayList();
        imageResourse = in.readInt();
        unReadCount = in.readInt();
        lastMsgTime = in.readLong();
        cacheMsgTime = in.readLong();
        showNum = in.readInt();
        top = in.readInt();
        msgStatus = in.readInt();
        // writeToParcel writes only 0 or 1 here; any non-zero byte reads as true.
        draft = in.readByte() != 0;
        atMe = in.readByte() != 0;
        replyMe = in.readByte() != 0;
        noDisturbing = in.readByte() != 0;
        myGroup = in.readByte() != 0;
        tag = in.readString();
        // Passing ChatCourseInfo's class loader lets readParcelable resolve the class name that
        // writeParcelable stored. A null value written last reads back as null.
        chatCourseInfo = in.readParcelable(ChatCourseInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        // Writes only the plain string of content and keeps null as null.
        dest.writeString(content == null ? null : content.toString());
        dest.writeInt(type);
        dest.writeString(pic);
        dest.writeStringList(listPic);
        dest.writeInt(imageResourse);
        dest.writeInt(unReadCount);
        dest.writeLong(lastMsgTime);
        dest.writeLong(cacheMsgTime);
        dest.writeInt(showNum);
        dest.writeInt(top);
        dest.writeInt(msgStatus);
        dest.writeByte((byte) (draft ? 1 : 0));
        dest.writeByte((byte) (atMe ? 1 : 0));
        dest.writeByte((byte) (replyMe ? 1 : 0));
        dest.writeByte((byte) (noDisturbing ? 1 : 0));
        dest.writeByte((byte) (myGroup ? 1 : 0));
        dest.writeString(tag);
        dest.writeParcelable(chatCourseInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConversationInfo> CREATOR = new Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(Parcel in) {
            return new ConversationInfo(in);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };
}
