/*
 * Holds one entry of a conversation folder: which conversation or folder it is, the folder it sits
 * in, its item type and state, and when it was added and last changed. It crosses Android
 * component boundaries as a Parcelable, whose read and write orders must stay in step. It equals
 * another item by id and type only, so a hash set holds one entry per id and type.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A conversation (or sub-folder) filed in a conversation folder.
 */
public class ConversationItem implements Parcelable {
    /**
     * Id of the conversation or folder; equality and hashing rest on it together with type.
     */
    private String id;
    private String folderId;
    /**
     * One of TYPE_USER, TYPE_GROUP or TYPE_OTHER when the value comes from
     * getTypeFromConversionType.
     */
    private int type;
    private int status;
    private int isDelConversation;
    private long insertTime;
    private long updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsDelConversation() {
        return isDelConversation;
    }

    public void setIsDelConversation(int isDelConversation) {
        this.isDelConversation = isDelConversation;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ConversationItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two strings, three ints,
     * two longs. A new field must be added at the same place in both methods.
     */
    protected ConversationItem(Parcel in) {
        id = in.readString();
        folderId = in.readString();
        type = in.readInt();
        status = in.readInt();
        isDelConversation = in.readInt();
        insertTime = in.readLong();
        updateTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(folderId);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(isDelConversation);
        dest.writeLong(insertTime);
        dest.writeLong(updateTime);
    }

    public static final Creator<ConversationItem> CREATOR = new Creator<ConversationItem>() {
        @Override
        public ConversationItem createFromParcel(Parcel in) {
            return new ConversationItem(in);
        }

        @Override
        public ConversationItem[] newArray(int size) {
            return new ConversationItem[size];
        }
    };

    public static final int TYPE_USER = 1001;
    public static final int TYPE_GROUP = 1002;
    public static final int TYPE_OTHER = 1003;

    /** The item type of a conversation of the given ConversationInfo type: 1001 a person, 1002 a group, else 1003. */
    public static int getTypeFromConversionType(int conversationType) {
        // Example: conversation type 2 or 11 gives 1002, 1 gives 1001, and 0 or any other value
        // falls through to 1003.
        if (conversationType == 2 || conversationType == 11) {
            return TYPE_GROUP;
        } else if (conversationType == 1) {
            return TYPE_USER;
        }
        return TYPE_OTHER;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConversationItem)) {
            return false;
        }
        ConversationItem other = (ConversationItem) o;
        // An item with a null id equals nothing but itself, since only the identity check above
        // can return true for it.
        return type == other.type && id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: items equal by id and type get the same hash. With a null id the
        // type alone is the hash, e.g. 1003.
        return id == null ? type : id.hashCode() * 31 + type;
    }
}
