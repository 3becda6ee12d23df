/*
 * Holds one topic's content, author, group, counters, images, attachments, prefixes and score as a
 * Parcelable so it can travel between Android components. The parcel constructor and writeToParcel
 * walk all 33 fields in the same order. Strings use readString/writeString, numbers use
 * readInt/readLong, and every object or list goes through readValue/writeValue, which tag each
 * value with its type. Apart from setId, the class exposes only getters.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;
import java.util.List;

public class TopicCheck implements Parcelable {

    /**
     * The fields are declared in the same order that the parcel code reads and writes them, which
     * makes the two methods easy to check against this list.
     */
    private int alreadlyRead;
    private List<Attachment> attachment;
    private String bbsid;
    private int choice;
    private String circle;
    private String content;
    private List<TopicImage> content_imgs;
    private String create_puid;
    private long create_time;
    private String createrFacility;
    private int createrId;
    private String createrName;
    private String folderId;
    private Group group;
    private long id;
    private int isPraise;
    private int isRepost;
    private LastReply lastReply;
    private String photo;
    private int praise_count;
    private List<PrefixItem> prefix;
    private int readPersonCount;
    private int remind;
    private int reply_count;
    private ScoreItem score;
    private String shareUrl;
    private String title;
    private int top;
    private TopicBody topicBody;
    private int type;
    private long update_time;
    private UserAuth userAuth;
    private String uuid;

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getBbsid() {
        return bbsid;
    }

    public int getChoice() {
        return choice;
    }

    public String getCircle() {
        return circle;
    }

    public String getContent() {
        return content;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getFolderId() {
        return folderId;
    }

    public Group getGroup() {
        return group;
    }

    public long getId() {
        return id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public int getRemind() {
        return remind;
    }

    public int getReply_count() {
        return reply_count;
    }

    public ScoreItem getScore() {
        return score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public int getType() {
        return type;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * id is the only field that can be changed through the public methods after construction.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Leaves every field at its Java default: 0 for the numbers, null for the strings, lists and
     * objects.
     */
    public TopicCheck() {
    }

    /**
     * The casts are unchecked because readValue returns Object and generics are erased. The
     * element types of the lists are not verified here, only when the elements are used.
     */
    @SuppressWarnings("unchecked")
    protected TopicCheck(Parcel in) {
        alreadlyRead = in.readInt();
        // Rebuilds the list that writeValue stored, resolving its elements with this class's
        // loader. A list written as null comes back null.
        attachment = (List<Attachment>) in.readValue(TopicCheck.class.getClassLoader());
        bbsid = in.readString();
        choice = in.readInt();
        circle = in.readString();
        content = in.readString();
        content_imgs = (List<TopicImage>) in.readValue(TopicCheck.class.getClassLoader());
        create_puid = in.readString();
        // The times are longs on both sides. Reading one as an int would shift every field after
        // it.
        create_time = in.readLong();
        createrFacility = in.readString();
        createrId = in.readInt();
        createrName = in.readString();
        folderId = in.readString();
        group = (Group) in.readValue(TopicCheck.class.getClassLoader());
        id = in.readLong();
        isPraise = in.readInt();
        isRepost = in.readInt();
        lastReply = (LastReply) in.readValue(TopicCheck.class.getClassLoader());
        photo = in.readString();
        praise_count = in.readInt();
        prefix = (List<PrefixItem>) in.readValue(TopicCheck.class.getClassLoader());
        readPersonCount = in.readInt();
        remind = in.readInt();
        reply_count = in.readInt();
        score = (ScoreItem) in.readValue(TopicCheck.class.getClassLoader());
        shareUrl = in.readString();
        title = in.readString();
        top = in.readInt();
        topicBody = (TopicBody) in.readValue(TopicCheck.class.getClassLoader());
        type = in.readInt();
        update_time = in.readLong();
        userAuth = (UserAuth) in.readValue(TopicCheck.class.getClassLoader());
        // uuid comes last in both methods. Any new field must be inserted at the same position in
        // the constructor and in writeToParcel.
        uuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alreadlyRead);
        // writeValue tags the list with its type so readValue can restore it. Each element must
        // itself be a type that Parcel can write.
        dest.writeValue(attachment);
        dest.writeString(bbsid);
        dest.writeInt(choice);
        dest.writeString(circle);
        dest.writeString(content);
        dest.writeValue(content_imgs);
        dest.writeString(create_puid);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeString(folderId);
        // group, lastReply, score, topicBody and userAuth also go through writeValue. Each of
        // those types must be writable by Parcel, or writing the topic throws.
        dest.writeValue(group);
        dest.writeLong(id);
        dest.writeInt(isPraise);
        dest.writeInt(isRepost);
        dest.writeValue(lastReply);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeValue(prefix);
        dest.writeInt(readPersonCount);
        dest.writeInt(remind);
        dest.writeInt(reply_count);
        dest.writeValue(score);
        dest.writeString(shareUrl);
        dest.writeString(title);
        dest.writeInt(top);
        dest.writeValue(topicBody);
        dest.writeInt(type);
        dest.writeLong(update_time);
        dest.writeValue(userAuth);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android rebuilds instances and arrays of this class through this field when it reads a
     * parcel.
     */
    public static final Creator<TopicCheck> CREATOR = new Creator<TopicCheck>() {
        @Override
        public TopicCheck createFromParcel(Parcel in) {
            return new TopicCheck(in);
        }

        @Override
        public TopicCheck[] newArray(int size) {
            return new TopicCheck[size];
        }
    };
}
