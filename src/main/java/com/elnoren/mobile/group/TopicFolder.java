/*
 * Describes a topic folder: circle id, name, folder uuid, numeric id, pid, a count, an unread
 * count, a lastTopic and the last update time. It moves between Android components as a
 * Parcelable, and the Parcel constructor and writeToParcel share one field order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicFolder implements Parcelable {

    /**
     * Held as text here and parceled with writeString, so a null survives a round trip.
     */
    private String circleId;
    private int count;
    private String folder_uuid;
    private int id;
    /**
     * Parceled with writeValue, so it may be null and LastTopic must be a type Parcel can write.
     * lastTopic, lastUpdateTime and pid have no setter, so within this class only the parcel
     * constructor assigns them.
     */
    private LastTopic lastTopic;
    private long lastUpdateTime;
    private String name;
    private int pid;
    private int unReadCount;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public TopicFolder() {
    }

    /**
     * Reads in writeToParcel's order: circleId, count, folder_uuid, id, lastTopic, lastUpdateTime,
     * name, pid, unReadCount. Changing one side alone misaligns all later fields.
     */
    protected TopicFolder(Parcel in) {
        circleId = in.readString();
        count = in.readInt();
        folder_uuid = in.readString();
        id = in.readInt();
        lastTopic = (LastTopic) in.readValue(TopicFolder.class.getClassLoader());
        lastUpdateTime = in.readLong();
        name = in.readString();
        pid = in.readInt();
        unReadCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(circleId);
        dest.writeInt(count);
        dest.writeString(folder_uuid);
        dest.writeInt(id);
        dest.writeValue(lastTopic);
        dest.writeLong(lastUpdateTime);
        dest.writeString(name);
        dest.writeInt(pid);
        dest.writeInt(unReadCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild folders, and through newArray to size arrays of them.
     */
    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            return new TopicFolder(in);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
}
