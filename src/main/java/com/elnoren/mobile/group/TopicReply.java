/*
 * Holds one reply with its text, images, attachments, mentions, creator details, praise count,
 * score and floor. It also links to other replies: replyTo, the reply it answers, and second_data,
 * a list of further replies, each itself a TopicReply. The whole structure is carried through an
 * Android Parcel, with nested replies written by the same writeToParcel. Most fields have setters.
 * praiseCount, isPraise, top, replyTo, replyToName, replyToPuid, replyToUid and second_data are
 * assigned in this class only by the parcel constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.bean.ScoreItem;
import java.util.List;

public class TopicReply implements Parcelable {

    private List<AtToInfo> atTo;
    private List<Attachment> attachment;
    private String content;
    private long create_time;
    private String createrFacility;
    private int createrPuid;
    /**
     * Stored as text, even though setCreater_id takes an int and converts it.
     */
    private String creater_id;
    private String creater_name;
    private String floor;
    private int id;
    private List<TopicImage> img_data;
    private int isPraise;
    private int parent_id;
    private String photo;
    private int praiseCount;
    /**
     * replyTo and second_data hold further TopicReply objects, and parceling recurses into each
     * one. The links must therefore form a tree: a reply reachable from itself would recurse until
     * the stack overflows.
     */
    private TopicReply replyTo;
    private String replyToName;
    private int replyToPuid;
    private int replyToUid;
    private ScoreItem score;
    private List<TopicReply> second_data;
    private int top;
    private String updateText;
    private boolean showAll;
    private String contentTag;
    private String uuid;

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public String getCreater_id() {
        return creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public String getFloor() {
        return floor;
    }

    public int getId() {
        return id;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public int getReplyToPuid() {
        return replyToPuid;
    }

    public int getReplyToUid() {
        return replyToUid;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public List<TopicReply> getSecond_data() {
        return second_data;
    }

    public int getTop() {
        return top;
    }

    public String getUpdateText() {
        return updateText;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Converts the number to its decimal string; for example, 1024 becomes "1024". getCreater_id
     * therefore returns text, or null if no id was ever set.
     */
    public void setCreater_id(int creater_id) {
        this.creater_id = String.valueOf(creater_id);
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public TopicReply() {
    }

    /**
     * Reads fields in writeToParcel's order. The nested replyTo and second_data values are rebuilt
     * through this class's CREATOR as readValue reaches them, using this class's loader.
     */
    protected TopicReply(Parcel in) {
        atTo = (List<AtToInfo>) in.readValue(TopicReply.class.getClassLoader());
        attachment = (List<Attachment>) in.readValue(TopicReply.class.getClassLoader());
        content = in.readString();
        create_time = in.readLong();
        createrFacility = in.readString();
        createrPuid = in.readInt();
        creater_id = in.readString();
        creater_name = in.readString();
        floor = in.readString();
        id = in.readInt();
        img_data = (List<TopicImage>) in.readValue(TopicReply.class.getClassLoader());
        isPraise = in.readInt();
        parent_id = in.readInt();
        photo = in.readString();
        praiseCount = in.readInt();
        // A null written for replyTo reads back as null, so a reply without a target stays without
        // one after a round trip.
        replyTo = (TopicReply) in.readValue(TopicReply.class.getClassLoader());
        replyToName = in.readString();
        replyToPuid = in.readInt();
        replyToUid = in.readInt();
        score = (ScoreItem) in.readValue(TopicReply.class.getClassLoader());
        second_data = (List<TopicReply>) in.readValue(TopicReply.class.getClassLoader());
        top = in.readInt();
        updateText = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        showAll = in.readByte() != 0;
        contentTag = in.readString();
        uuid = in.readString();
    }

    /**
     * Keep this order equal to the Parcel constructor's. A field added to only one of them shifts
     * every later read; for example, an extra int before content would make content be read from
     * that int's bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(atTo);
        dest.writeValue(attachment);
        dest.writeString(content);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(createrPuid);
        dest.writeString(creater_id);
        dest.writeString(creater_name);
        dest.writeString(floor);
        dest.writeInt(id);
        dest.writeValue(img_data);
        dest.writeInt(isPraise);
        dest.writeInt(parent_id);
        dest.writeString(photo);
        dest.writeInt(praiseCount);
        // Writing a nested reply calls its own writeToParcel, so parcel size grows with the whole
        // reply tree below this one.
        dest.writeValue(replyTo);
        dest.writeString(replyToName);
        dest.writeInt(replyToPuid);
        dest.writeInt(replyToUid);
        dest.writeValue(score);
        dest.writeValue(second_data);
        dest.writeInt(top);
        dest.writeString(updateText);
        dest.writeByte((byte) (showAll ? 1 : 0));
        dest.writeString(contentTag);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild replies, including the nested ones inside replyTo and
     * second_data.
     */
    public static final Creator<TopicReply> CREATOR = new Creator<TopicReply>() {
        @Override
        public TopicReply createFromParcel(Parcel in) {
            return new TopicReply(in);
        }

        @Override
        public TopicReply[] newArray(int size) {
            return new TopicReply[size];
        }
    };
}
