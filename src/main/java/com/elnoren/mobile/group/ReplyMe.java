/*
 * Holds one reply or mention notification and carries it between Android components as a
 * Parcelable. The fields are filled through the public setters or assigned directly. writeToParcel
 * flattens them in a fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR ties the two together for the framework. Nested objects such as the circle, topic, note
 * and notice are themselves Parcelables written inline, and the image, user and attachment lists
 * are written as typed lists.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class ReplyMe implements Parcelable {
    /**
     * Declared alongside the int isRead field, but nothing in this class converts between the two,
     * so isRead holds whatever value the source stored.
     */
    public static enum READ_STATUS {
        UNREAD, READ;
    }

    public int replyType;
    public int msgId;
    public int isRead;
    public String replyCon;//回复线程内容
    public String content;
    public Reply4ReplyMe reply;
    public long create_time;
    public String createrFacility;
    public int creater_id;
    public String creater_name;
    public int id;
    public List<TopicImage> img_data;
    public String logo;
    public int replyCurNum;
    public int replyId;
    public String replyName;
    public int replyUid;
    public Circle4ReplyMe circle;
    public Topic4ReplyMe topic;

    public String noteCid;
    public String noteId;
    public Note4ReplyMe note;
    public Notebook4ReplyMe notebook;
    public int noticeId;
    public Notice4ReplyMe notice;
    public String photo;
    public List<User4AtMe> users;
    public List<Attachment> replyAttachment;
    public int type;
    public int bizType;
    public String webUrl;

    public SubjectReplyMe special;
    public long insert_time;
    public WebComment webComment;

    /**
     * Leaves every field at its Java default (0, 0L or null), so nested objects and lists stay
     * null until set.
     */
    public ReplyMe() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method
     * must be added to the other at the same position, or every later read picks up the wrong
     * bytes; for example, reading a long where an int was written consumes eight bytes instead of
     * four.
     */
    public ReplyMe(Parcel in) {
        replyType = in.readInt();
        msgId = in.readInt();
        isRead = in.readInt();
        replyCon = in.readString();
        content = in.readString();
        // readParcelable needs the class loader of the nested type to rebuild it, and returns null
        // when null was written.
        reply = in.readParcelable(Reply4ReplyMe.class.getClassLoader());
        create_time = in.readLong();
        createrFacility = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
        id = in.readInt();
        // createTypedArrayList returns null when the list was written as null, so a null img_data
        // survives the round trip as null rather than as an empty list.
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        logo = in.readString();
        replyCurNum = in.readInt();
        replyId = in.readInt();
        replyName = in.readString();
        replyUid = in.readInt();
        circle = in.readParcelable(Circle4ReplyMe.class.getClassLoader());
        topic = in.readParcelable(Topic4ReplyMe.class.getClassLoader());
        noteCid = in.readString();
        noteId = in.readString();
        note = in.readParcelable(Note4ReplyMe.class.getClassLoader());
        notebook = in.readParcelable(Notebook4ReplyMe.class.getClassLoader());
        noticeId = in.readInt();
        notice = in.readParcelable(Notice4ReplyMe.class.getClassLoader());
        photo = in.readString();
        // users and replyAttachment follow the same typed-list rule, each rebuilt through its
        // element type's CREATOR.
        users = in.createTypedArrayList(User4AtMe.CREATOR);
        replyAttachment = in.createTypedArrayList(Attachment.CREATOR);
        type = in.readInt();
        bizType = in.readInt();
        webUrl = in.readString();
        special = in.readParcelable(SubjectReplyMe.class.getClassLoader());
        insert_time = in.readLong();
        // webComment is the last value written and must stay the last value read.
        webComment = in.readParcelable(WebComment.class.getClassLoader());
    }

    /**
     * The getters and setters below only read or assign fields and do no validation or conversion,
     * so an int such as bizType or type carries whatever the source set.
     */
    public int getBizType() {
        return bizType;
    }

    public Circle4ReplyMe getCircle() {
        return circle;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this object.
     */
    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getLogo() {
        return logo;
    }

    public int getMsgId() {
        return msgId;
    }

    public Note4ReplyMe getNote() {
        return note;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public String getNoteId() {
        return noteId;
    }

    public Notebook4ReplyMe getNotebook() {
        return notebook;
    }

    public Notice4ReplyMe getNotice() {
        return notice;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getPhoto() {
        return photo;
    }

    public Reply4ReplyMe getReply() {
        return reply;
    }

    public List<Attachment> getReplyAttachment() {
        return replyAttachment;
    }

    public String getReplyCon() {
        return replyCon;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public int getReplyId() {
        return replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public int getReplyType() {
        return replyType;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public SubjectReplyMe getSpecial() {
        return special;
    }

    public Topic4ReplyMe getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public List<User4AtMe> getUsers() {
        return users;
    }

    public WebComment getWebComment() {
        return webComment;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setCircle(Circle4ReplyMe circle) {
        this.circle = circle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setNote(Note4ReplyMe note) {
        this.note = note;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setNotebook(Notebook4ReplyMe notebook) {
        this.notebook = notebook;
    }

    public void setNotice(Notice4ReplyMe notice) {
        this.notice = notice;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReply(Reply4ReplyMe reply) {
        this.reply = reply;
    }

    public void setReplyAttachment(List<Attachment> replyAttachment) {
        this.replyAttachment = replyAttachment;
    }

    public void setReplyCon(String replyCon) {
        this.replyCon = replyCon;
    }

    public void setReplyCurNum(int replyCurNum) {
        this.replyCurNum = replyCurNum;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public void setSpecial(SubjectReplyMe special) {
        this.special = special;
    }

    public void setTopic(Topic4ReplyMe topic) {
        this.topic = topic;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsers(List<User4AtMe> users) {
        this.users = users;
    }

    public void setWebComment(WebComment webComment) {
        this.webComment = webComment;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout and must match the constructor field for
        // field: ints with writeInt, longs with writeLong, strings with writeString.
        dest.writeInt(replyType);
        dest.writeInt(msgId);
        dest.writeInt(isRead);
        dest.writeString(replyCon);
        dest.writeString(content);
        // flags are passed through to every nested Parcelable, and a null nested object is written
        // as a null marker.
        dest.writeParcelable(reply, flags);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
        dest.writeInt(id);
        // writeTypedList writes the size and then each element, or -1 for a null list, which
        // createTypedArrayList reads back.
        dest.writeTypedList(img_data);
        dest.writeString(logo);
        dest.writeInt(replyCurNum);
        dest.writeInt(replyId);
        dest.writeString(replyName);
        dest.writeInt(replyUid);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(topic, flags);
        dest.writeString(noteCid);
        dest.writeString(noteId);
        dest.writeParcelable(note, flags);
        dest.writeParcelable(notebook, flags);
        // noticeId and notice are written back to back; a null notice still occupies a slot, so
        // the following photo string is read at the right position.
        dest.writeInt(noticeId);
        dest.writeParcelable(notice, flags);
        dest.writeString(photo);
        dest.writeTypedList(users);
        dest.writeTypedList(replyAttachment);
        dest.writeInt(type);
        dest.writeInt(bizType);
        dest.writeString(webUrl);
        dest.writeParcelable(special, flags);
        dest.writeLong(insert_time);
        dest.writeParcelable(webComment, flags);
    }

    /**
     * The framework finds this field by the name CREATOR and uses it to rebuild instances, for
     * example when a ReplyMe is read from an Intent extra or a Bundle.
     */
    public static final Creator<ReplyMe> CREATOR = new Creator<ReplyMe>() {
        @Override
        public ReplyMe createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes the fields in write order.
            return new ReplyMe(in);
        }

        @Override
        public ReplyMe[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new ReplyMe[size];
        }
    };
}
