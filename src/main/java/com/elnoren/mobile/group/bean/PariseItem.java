/*
 * Carries one praise record, meaning who gave it, when, and on which resource type, together with
 * the praised content, and passes it between Android components as a Parcelable. The content sits
 * in ten object fields, one for each kind of item: circle, topic, note, notebook, notice, special,
 * and the replies to topics, notes, notices and specials. writeToParcel and the Parcel constructor
 * go through every field, null or not, in one fixed order, so the two must always be changed
 * together. Adding a field to only one of them shifts every later read.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteBook;

public class PariseItem implements Parcelable {
    public String id;                 //点赞记录Id
    public long createTime;           //点赞时间
    public String praiserId;          //点赞人Uid
    public String praiserPuid;        //点赞人Puid
    public String praiserName;        //点赞人姓名
    public String praiserPic;         //点赞人头像
    /**
     * A raw int. Nothing in this class links its value to which content field is filled, so a
     * reader has to check the content fields for null itself.
     */
    public int resourceType;          //点赞的资源类型
    public Group circle;           //圈子内容,
    public PariseTopic topic;           //话题内容
    public PariseTopicReply topicReply;      //话题评论内容
    public PariseNote note;           //笔记内容
    /**
     * Unlike its neighbours, this field uses NoteBook from the note package rather than a Parise
     * type, so it is read with that class's loader.
     */
    public NoteBook notebook;
    public PariseNoteReply noteReply;      //笔记评论内容
    public PariseNotice notice;           //公告内容
    public PariseNoticeReply noticeReply;      //公告评论内容
    public PariseSpecial special;           //专题内容
    public PariseSpecialReply specialReply;      //专题评论内容
    public String desc;


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Group getCircle() {
        return circle;
    }

    public void setCircle(Group circle) {
        this.circle = circle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPraiserId() {
        return praiserId;
    }

    public void setPraiserId(String praiserId) {
        this.praiserId = praiserId;
    }

    public String getPraiserPuid() {
        return praiserPuid;
    }

    public void setPraiserPuid(String praiserPuid) {
        this.praiserPuid = praiserPuid;
    }

    public String getPraiserName() {
        return praiserName;
    }

    public void setPraiserName(String praiserName) {
        this.praiserName = praiserName;
    }

    public String getPraiserPic() {
        return praiserPic;
    }

    public void setPraiserPic(String praiserPic) {
        this.praiserPic = praiserPic;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public PariseTopic getTopic() {
        return topic;
    }

    public void setTopic(PariseTopic topic) {
        this.topic = topic;
    }

    public PariseTopicReply getTopicReply() {
        return topicReply;
    }

    public void setTopicReply(PariseTopicReply topicReply) {
        this.topicReply = topicReply;
    }

    public PariseNote getNote() {
        return note;
    }

    public void setNote(PariseNote note) {
        this.note = note;
    }

    public NoteBook getNotebook() {
        return notebook;
    }

    public void setNotebook(NoteBook notebook) {
        this.notebook = notebook;
    }

    public PariseNoteReply getNoteReply() {
        return noteReply;
    }

    public void setNoteReply(PariseNoteReply noteReply) {
        this.noteReply = noteReply;
    }

    public PariseNotice getNotice() {
        return notice;
    }

    public void setNotice(PariseNotice notice) {
        this.notice = notice;
    }

    public PariseNoticeReply getNoticeReply() {
        return noticeReply;
    }

    public void setNoticeReply(PariseNoticeReply noticeReply) {
        this.noticeReply = noticeReply;
    }

    public PariseSpecial getSpecial() {
        return special;
    }

    public void setSpecial(PariseSpecial special) {
        this.special = special;
    }

    public PariseSpecialReply getSpecialReply() {
        return specialReply;
    }

    public void setSpecialReply(PariseSpecialReply specialReply) {
        this.specialReply = specialReply;
    }

    /**
     * Leaves every string and content field null, createTime 0 and resourceType 0, which is the
     * state a caller fills through the setters.
     */
    public PariseItem() {
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order: id, createTime, the four praiser strings, resourceType, the ten content
        // parcelables, then desc.
        parcel.writeString(id);
        parcel.writeLong(createTime);
        parcel.writeString(praiserId);
        parcel.writeString(praiserPuid);
        parcel.writeString(praiserName);
        parcel.writeString(praiserPic);
        parcel.writeInt(resourceType);
        // Each writeParcelable stores the class name and then the content, or only a null marker
        // when the field is null. An unset content field therefore comes back as null.
        parcel.writeParcelable(circle, i);
        parcel.writeParcelable(topic, i);
        parcel.writeParcelable(topicReply, i);
        parcel.writeParcelable(note, i);
        parcel.writeParcelable(notebook, i);
        parcel.writeParcelable(noteReply, i);
        parcel.writeParcelable(notice, i);
        parcel.writeParcelable(noticeReply, i);
        parcel.writeParcelable(special, i);
        parcel.writeParcelable(specialReply, i);
        // desc comes after all the content fields. It is read correctly only if each earlier read
        // uses up exactly what was written, so a content class whose own parcel code does not
        // match would corrupt this value too.
        parcel.writeString(desc);

    }

    /**
     * Android finds this field by name when unparceling, and it delegates to the Parcel
     * constructor below.
     */
    public static final Creator<PariseItem> CREATOR = new Creator<PariseItem>() {

        @Override
        public PariseItem createFromParcel(Parcel source) {
            return new PariseItem(source);
        }

        @Override
        public PariseItem[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel fills when it reads
            // typed arrays.
            return new PariseItem[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them. For example, the seventh value
     * is the resourceType int, and the eighth is the circle parcelable.
     */
    public PariseItem(Parcel in) {
        this.id=in.readString();
        this.createTime=in.readLong();
        this.praiserId=in.readString();
        this.praiserPuid=in.readString();
        this.praiserName=in.readString();
        this.praiserPic=in.readString();
        this.resourceType=in.readInt();
        // Each readParcelable gets the class loader of the field's declared type, and that loader
        // looks up the class name stored by writeParcelable. A mismatch between the stored class
        // and the field's type surfaces here, when the result is assigned.
        this.circle=in.readParcelable(Group.class.getClassLoader());
        this.topic=in.readParcelable(PariseTopic.class.getClassLoader());
        this.topicReply=in.readParcelable(PariseTopicReply.class.getClassLoader());
        this.note=in.readParcelable(PariseNote.class.getClassLoader());
        this.notebook=in.readParcelable(NoteBook.class.getClassLoader());
        this.noteReply=in.readParcelable(PariseNoteReply.class.getClassLoader());
        this.notice=in.readParcelable(PariseNotice.class.getClassLoader());
        this.noticeReply=in.readParcelable(PariseNoticeReply.class.getClassLoader());
        this.special=in.readParcelable(PariseSpecial.class.getClassLoader());
        this.specialReply=in.readParcelable(PariseSpecialReply.class.getClassLoader());
        // Read last, matching its position at the end of writeToParcel.
        this.desc=in.readString();
    }

    // has no effect: the assignment leaves every field unchanged
    public void setTopicReply(TopicReply topicReply) {
        topicReply=topicReply;
    }
}
