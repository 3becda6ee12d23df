/*
 * Parcelable model of one topic in a group: author, title, content and images, counts of praises,
 * replies and readers, state flags such as top or praise, and nested objects for the Group,
 * TopicBody, score, prefixes, last reply, editor data and the user's permissions. Most fields have
 * a getter and a setter that just read or assign. The Parcel constructor and writeToParcel handle
 * all 37 fields in one shared order: ints, longs and Strings with their typed calls, the nine
 * nested objects and lists through writeValue and readValue, and the one boolean as a byte.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;
import java.util.List;

public class Topic implements Parcelable {

    private int alreadlyRead;
    private List<Attachment> attachment;
    private int choice;
    private String content;
    private List<TopicImage> content_imgs;
    private String create_puid;
    private long create_time;
    private String createrFacility;
    private int createrId;
    private String createrName;
    private EditorData editorData;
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
    private UserAuth userAuth;
    private String uuid;
    /**
     * A second long id next to id; it has a getter but no setter, so within this class only the
     * Parcel constructor assigns it.
     */
    private long dId;
    /**
     * Has only a getter; carried through the parcel as one byte.
     */
    private boolean activeTopic;
    private String bbsid;
    /**
     * tags, circle and folderId have setters and no getters, so within this class only
     * writeToParcel reads them.
     */
    private String tags;
    private long update_time;
    private String circle;
    private String folderId;

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this topic and
     * in any later parcel of it; the same holds for content_imgs and prefix.
     */
    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    public String getCreate_puid() {
        return create_puid;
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

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Keeps the reference; only a parcelled copy of the topic gets its own Group, rebuilt by
     * readValue.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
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

    /**
     * No check on the value: a negative count is stored and parcelled as given.
     */
    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public void setPrefix(List<PrefixItem> prefix) {
        this.prefix = prefix;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getReply_count() {
        return reply_count;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getdId() {
        return dId;
    }

    public boolean isActiveTopic() {
        return activeTopic;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public Topic() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, each with the matching
     * typed call; a read out of place does not fail by itself but shifts every value after it.
     */
    protected Topic(Parcel in) {
        alreadlyRead = in.readInt();
        // readValue gives back what writeValue wrote, null included, and uses Topic's class loader
        // to find the app classes inside; the cast is unchecked and relies on writeToParcel having
        // written a List of Attachment here.
        attachment = (List<Attachment>) in.readValue(Topic.class.getClassLoader());
        choice = in.readInt();
        content = in.readString();
        content_imgs = (List<TopicImage>) in.readValue(Topic.class.getClassLoader());
        create_puid = in.readString();
        create_time = in.readLong();
        createrFacility = in.readString();
        createrId = in.readInt();
        createrName = in.readString();
        editorData = (EditorData) in.readValue(Topic.class.getClassLoader());
        group = (Group) in.readValue(Topic.class.getClassLoader());
        // id is a long and must stay readLong to match writeLong; readInt would take only part of
        // its bytes.
        id = in.readLong();
        isPraise = in.readInt();
        isRepost = in.readInt();
        lastReply = (LastReply) in.readValue(Topic.class.getClassLoader());
        photo = in.readString();
        praise_count = in.readInt();
        prefix = (List<PrefixItem>) in.readValue(Topic.class.getClassLoader());
        readPersonCount = in.readInt();
        remind = in.readInt();
        reply_count = in.readInt();
        score = (ScoreItem) in.readValue(Topic.class.getClassLoader());
        shareUrl = in.readString();
        title = in.readString();
        top = in.readInt();
        topicBody = (TopicBody) in.readValue(Topic.class.getClassLoader());
        type = in.readInt();
        userAuth = (UserAuth) in.readValue(Topic.class.getClassLoader());
        uuid = in.readString();
        dId = in.readLong();
        // Any non-zero byte becomes true; writeToParcel writes 1 or 0.
        activeTopic = in.readByte() != 0;
        bbsid = in.readString();
        tags = in.readString();
        update_time = in.readLong();
        circle = in.readString();
        folderId = in.readString();
    }

    /**
     * flags is not used; every field goes out whatever the flags say, in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alreadlyRead);
        dest.writeValue(attachment);
        dest.writeInt(choice);
        dest.writeString(content);
        dest.writeValue(content_imgs);
        dest.writeString(create_puid);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeValue(editorData);
        // The nested Group goes out through writeValue, which writes a type tag first so readValue
        // can rebuild it, or null if group is null.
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
        dest.writeValue(userAuth);
        dest.writeString(uuid);
        dest.writeLong(dId);
        dest.writeByte((byte) (activeTopic ? 1 : 0));
        dest.writeString(bbsid);
        dest.writeString(tags);
        dest.writeLong(update_time);
        dest.writeString(circle);
        // Last field written, matching the last read in the Parcel constructor; a new field has to
        // be added at the same place on both sides.
        dest.writeString(folderId);
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by name when reading a Topic from a Parcel; createFromParcel
     * goes through the Parcel constructor and newArray builds typed arrays.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    /**
     * Setters with no checks: any count, negative ones included, is stored as given.
     */
    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setCreate_puid(String create_puid) {
        this.create_puid = create_puid;
    }

    /**
     * createrId is an int while create_puid is a String; the two are set and parcelled separately.
     */
    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
