/*
 * A Parcelable record of one forward target: an int type code, owner and record ids, a raw json
 * string, an update time, two ordering ints, and slots for a group, note book, conversation,
 * resource folder and two cloud-disk folders. Every field is public and also has a plain getter
 * and setter. writeToParcel flattens all thirteen fields in one fixed sequence, and readFromParcel
 * reads them back in that same sequence. Both CREATOR and the Parcel constructor go through
 * readFromParcel, so any change to the field list must be made in both methods at once.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;

public class ForwardHistory implements Parcelable {
    /**
     * The six codes run from 1 to 6, but targetType is parceled as a bare int with no check
     * against them, so any int round-trips unchanged.
     */
    public static final  int                         TARGET_TYPE_GROUP             = 1;
    public static final  int                         TARGET_TYPE_NOTE              = 2;
    public static final  int                         TARGET_TYPE_CONVERSATION      = 3;
    public static final  int                         TARGET_TYPE_RESOURCE_FOLDER   = 4;
    public static final  int                         TARGET_TYPE_COURSE_GROUP      = 5;
    public static final  int                         TARGET_TYPE_CLOUD_DISK_FOLDER = 6;

    /**
     * Apart from targetType, nothing in this class links the type code to which payload fields are
     * filled, so a record may carry several payloads or none.
     */
    public               int                         topSign;
    public               int                         orderNumber;
    public               int                         targetType;
    public               long                        updateTime;
    public               Group                       group;
    public               NoteBook                    noteBook;
    public               ConversationInfo            conversationInfo;
    public               Resource                    folder;
    /**
     * Both cloud-disk fields use DalneTiaFile1 and are written and read in the same order,
     * chooseFolder before rootFolder, so swapping them on one side only would not fail but would
     * swap the two values.
     */
    public               DalneTiaFile1                 chooseFolder;
    public               DalneTiaFile1                 rootFolder;
    public               String                      id;
    public               String                      json;
    public               String                      userId;

    public DalneTiaFile1 getChooseFolder() {
        return chooseFolder;
    }

    public ConversationInfo getConversationInfo() {
        return conversationInfo;
    }

    public Resource getFolder() {
        return folder;
    }

    public Group getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public DalneTiaFile1 getRootFolder() {
        return rootFolder;
    }

    public int getTargetType() {
        return targetType;
    }

    public int getTopSign() {
        return topSign;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setChooseFolder(DalneTiaFile1 chooseFolder) {
        this.chooseFolder = chooseFolder;
    }

    public void setConversationInfo(ConversationInfo conversationInfo) {
        this.conversationInfo = conversationInfo;
    }

    public void setFolder(Resource folder) {
        this.folder = folder;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setRootFolder(DalneTiaFile1 rootFolder) {
        this.rootFolder = rootFolder;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no field names, so this sequence must match readFromParcel exactly;
        // for example, adding a string before targetType here alone would make the reader take
        // that string's bytes as targetType and shift every later read.
        dest.writeString(userId);
        dest.writeString(id);
        dest.writeInt(targetType);
        dest.writeString(json);
        dest.writeLong(updateTime);
        dest.writeInt(topSign);
        dest.writeInt(orderNumber);
        // Android's writeParcelable accepts null and readParcelable then returns null, so unset
        // payload slots come back as null rather than failing.
        dest.writeParcelable(group, flags);
        dest.writeParcelable(noteBook, flags);
        dest.writeParcelable(conversationInfo, flags);
        dest.writeParcelable(folder,flags);
        dest.writeParcelable(chooseFolder,flags);
        dest.writeParcelable(rootFolder,flags);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; newArray only allocates an
     * array whose slots are all null.
     */
    public static final Creator<ForwardHistory> CREATOR = new Creator<ForwardHistory>() {

        @Override
        public ForwardHistory createFromParcel(Parcel in) {
            return new ForwardHistory(in);
        }

        @Override
        public ForwardHistory[] newArray(int size) {
            return new ForwardHistory[size];
        }
    };

    /**
     * Delegating to readFromParcel keeps one read path shared by unparceling and in-place
     * refilling.
     */
    public ForwardHistory(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves every int and long at 0 and every reference at null until the setters or fields are
     * assigned.
     */
    public ForwardHistory() {
    }

    /**
     * Overwrites all thirteen fields in place, so it can refill an existing instance; the Parcel
     * must be positioned at the start of data produced by writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        userId = source.readString();
        id = source.readString();
        targetType = source.readInt();
        json = source.readString();
        updateTime = source.readLong();
        topSign = source.readInt();
        orderNumber = source.readInt();
        // Each slot passes the class loader of its declared type, which readParcelable uses to
        // resolve the class name stored with the value.
        group = source.readParcelable(Group.class.getClassLoader());
        noteBook = source.readParcelable(NoteBook.class.getClassLoader());
        conversationInfo = source.readParcelable(ConversationInfo.class.getClassLoader());
        folder = source.readParcelable(Resource.class.getClassLoader());
        chooseFolder = source.readParcelable(DalneTiaFile1.class.getClassLoader());
        rootFolder = source.readParcelable(DalneTiaFile1.class.getClassLoader());
    }
}
