/*
 * Holds the full body of a topic: creator details, title with plain and rich text, images,
 * attachments, mentions, praise and reply counters, score, share link and several int flags. All
 * thirty fields are carried through an Android Parcel. The Parcel constructor and writeToParcel
 * must list the fields in one shared order, which is the only format linking them. Some fields can
 * be changed later through setters. Others, such as atTo, attachment, praise_users, score,
 * userAuth and uuid, have no setter here, so only the parcel constructor assigns them in this
 * class.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.bean.ScoreItem;
import java.util.List;

public class TopicBody implements Parcelable {

    /**
     * The list fields, plus score and userAuth, go through writeValue/readValue. Each may be null,
     * and each element must be a type Parcel can write, such as a Parcelable or Serializable, or
     * writing throws.
     */
    private List<AtToInfo> atTo;
    private List<Attachment> attachment;
    private int choice;
    private long create_time;
    private String createrFacility;
    private int createrId;
    private String createrName;
    private long id;
    private List<TopicImage> img_data;
    private int isPraise;
    private int isRepost;
    private int isRtf;
    private String photo;
    private int praise_count;
    private List<PraiseUser> praise_users;
    private int readPersonCount;
    private int reply_count;
    /**
     * Rich text is kept beside text_content. Both strings are parceled separately, and
     * writeString/readString keep a null as null across a round trip.
     */
    private String rtf_content;
    private ScoreItem score;
    private String shareUrl;
    private String source_circleName;
    private String source_createrId;
    private String source_createrName;
    private String text_content;
    private String title;
    private int top;
    private int type;
    private String updateText;
    private UserAuth userAuth;
    private String uuid;

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public int getChoice() {
        return choice;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public int getReply_count() {
        return reply_count;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public ScoreItem getScore() {
        return score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSource_circleName() {
        return source_circleName;
    }

    public String getSource_createrId() {
        return source_createrId;
    }

    public String getSource_createrName() {
        return source_createrName;
    }

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdateText() {
        return updateText;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public String getUuid() {
        return uuid;
    }

    public TopicBody() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. For example, atTo and attachment
     * come first as tagged values, then choice as an int, then create_time as a long. Reading
     * create_time with readInt would misalign every later field.
     */
    protected TopicBody(Parcel in) {
        // The unchecked cast relies on the parcel contents. readValue rebuilds the list from its
        // own type tags and uses this class's loader to find the element classes.
        atTo = (List<AtToInfo>) in.readValue(TopicBody.class.getClassLoader());
        attachment = (List<Attachment>) in.readValue(TopicBody.class.getClassLoader());
        choice = in.readInt();
        create_time = in.readLong();
        createrFacility = in.readString();
        createrId = in.readInt();
        createrName = in.readString();
        id = in.readLong();
        img_data = (List<TopicImage>) in.readValue(TopicBody.class.getClassLoader());
        isPraise = in.readInt();
        isRepost = in.readInt();
        isRtf = in.readInt();
        photo = in.readString();
        praise_count = in.readInt();
        praise_users = (List<PraiseUser>) in.readValue(TopicBody.class.getClassLoader());
        readPersonCount = in.readInt();
        reply_count = in.readInt();
        rtf_content = in.readString();
        // score and userAuth are rebuilt from the class name stored in the parcel, and a null
        // written on the other side comes back null.
        score = (ScoreItem) in.readValue(TopicBody.class.getClassLoader());
        shareUrl = in.readString();
        source_circleName = in.readString();
        source_createrId = in.readString();
        source_createrName = in.readString();
        text_content = in.readString();
        title = in.readString();
        top = in.readInt();
        type = in.readInt();
        updateText = in.readString();
        userAuth = (UserAuth) in.readValue(TopicBody.class.getClassLoader());
        uuid = in.readString();
    }

    /**
     * Any new field must be written here and read in the Parcel constructor at the same position,
     * or every field after it shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(atTo);
        dest.writeValue(attachment);
        dest.writeInt(choice);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeLong(id);
        dest.writeValue(img_data);
        dest.writeInt(isPraise);
        dest.writeInt(isRepost);
        dest.writeInt(isRtf);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeValue(praise_users);
        dest.writeInt(readPersonCount);
        dest.writeInt(reply_count);
        dest.writeString(rtf_content);
        dest.writeValue(score);
        dest.writeString(shareUrl);
        dest.writeString(source_circleName);
        dest.writeString(source_createrId);
        dest.writeString(source_createrName);
        dest.writeString(text_content);
        dest.writeString(title);
        dest.writeInt(top);
        dest.writeInt(type);
        dest.writeString(updateText);
        dest.writeValue(userAuth);
        dest.writeString(uuid);
    }

    /**
     * Returns 0, declaring no file descriptors in the flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild TopicBody instances, for example from an
     * Intent extra or a Bundle. createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<TopicBody> CREATOR = new Creator<TopicBody>() {
        @Override
        public TopicBody createFromParcel(Parcel in) {
            return new TopicBody(in);
        }

        @Override
        public TopicBody[] newArray(int size) {
            return new TopicBody[size];
        }
    };

    /**
     * The setters below replace fields in place. setImg_data stores the caller's list reference,
     * so later changes to that list show through getImg_data.
     */
    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }
}
