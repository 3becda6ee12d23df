/*
 * Bundles what a topic screen needs and sends it through a Parcel. The constructor fixes group,
 * topic and from; the other fields start at 0, false or null and are filled by setters before the
 * object is parcelled. writeToParcel and the Parcel constructor walk the twelve fields in one
 * fixed order, so any new field must be written and read at the same position.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import java.util.ArrayList;

/**
 * What a topic screen is opened with: the group, the topic, where it was opened from and, for a
 * reply or a message, which one to show.
 */
public class TopicArgsBean implements Parcelable {

    private Group group;
    private Topic topic;
    private int from;
    private int extraFrom;
    private int msgId;
    private int replyId;
    private int position;
    private boolean replyMode;
    private boolean showFrom;
    private CourseGroupClassItem courseGroupClassItem;
    private ArrayList<TopicFolder> folderlist;
    private TopicFolder folder;

    /**
     * group and topic are stored as given; a null value is written by writeParcelable and read
     * back as null.
     */
    public TopicArgsBean(Group group, Topic topic, int from) {
        this.group = group;
        this.topic = topic;
        this.from = from;
    }

    public Group getGroup() {
        return group;
    }

    public Topic getTopic() {
        return topic;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getExtraFrom() {
        return extraFrom;
    }

    public void setExtraFrom(int extraFrom) {
        this.extraFrom = extraFrom;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isReplyMode() {
        return replyMode;
    }

    public void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
    }

    /**
     * courseGroupClassItem, folderlist and folder have setters but no getters here; they only
     * travel through the Parcel.
     */
    public void setCourseGroupClassItem(CourseGroupClassItem courseGroupClassItem) {
        this.courseGroupClassItem = courseGroupClassItem;
    }

    public void setFolderlist(ArrayList<TopicFolder> folderlist) {
        this.folderlist = folderlist;
    }

    public void setFolder(TopicFolder folder) {
        this.folder = folder;
    }

    public boolean isShowFrom() {
        return showFrom;
    }

    public void setShowFrom(boolean showFrom) {
        this.showFrom = showFrom;
    }

    protected TopicArgsBean(Parcel in) {
        group = in.readParcelable(Group.class.getClassLoader());
        topic = in.readParcelable(Topic.class.getClassLoader());
        from = in.readInt();
        extraFrom = in.readInt();
        msgId = in.readInt();
        replyId = in.readInt();
        position = in.readInt();
        // Booleans travel as one byte each: 1 for true, 0 for false, and any non-zero byte reads
        // back as true.
        replyMode = in.readByte() != 0;
        showFrom = in.readByte() != 0;
        courseGroupClassItem = in.readParcelable(CourseGroupClassItem.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList was given a null list, so an unset
        // folderlist stays null instead of becoming empty.
        folderlist = in.createTypedArrayList(TopicFolder.CREATOR);
        folder = in.readParcelable(TopicFolder.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeParcelable(topic, flags);
        dest.writeInt(from);
        dest.writeInt(extraFrom);
        dest.writeInt(msgId);
        dest.writeInt(replyId);
        dest.writeInt(position);
        dest.writeByte((byte) (replyMode ? 1 : 0));
        dest.writeByte((byte) (showFrom ? 1 : 0));
        dest.writeParcelable(courseGroupClassItem, flags);
        // writeTypedList writes each TopicFolder without its class name, which is why the reader
        // must use TopicFolder.CREATOR rather than readParcelable.
        dest.writeTypedList(folderlist);
        dest.writeParcelable(folder, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicArgsBean> CREATOR = new Creator<TopicArgsBean>() {
        @Override
        public TopicArgsBean createFromParcel(Parcel in) {
            return new TopicArgsBean(in);
        }

        @Override
        public TopicArgsBean[] newArray(int size) {
            return new TopicArgsBean[size];
        }
    };
}
