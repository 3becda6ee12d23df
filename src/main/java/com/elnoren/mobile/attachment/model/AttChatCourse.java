/*
 * Holds the data of a course or task card shown in chat and carries it between Android components
 * as a Parcelable. Plain fields with getters and setters hold the card's text, links, type codes
 * and nested course and discussion-group objects. writeToParcel and the Parcel constructor
 * serialize these fields in one fixed order. For type 4, getLiveParams converts the raw
 * description map once, through Gson, into a class the caller supplies and caches the result in
 * the transient liveParams field. setDescription clears that cache. Live status sits in a second
 * transient slot with type-checked accessors, and neither transient value goes into the parcel.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.GroupDiscussParm;

import json.gson.GsonProvider;

import java.util.HashMap;

public class AttChatCourse implements Parcelable {

    public String id, title, subTitle, url, logo;
    /**
     * Defaults to 1 only for objects built with the no-arg constructor. The Parcel constructor
     * overwrites it with whatever value was written.
     */
    public int toolbarType = 1;
    public int type;
    public int status;
    public int msgStatus;
    public long msgTime;
    /**
     * Written with writeSerializable, so every key and value must be Serializable or writing the
     * parcel fails. getLiveParams may rewrite the liveId entry in place.
     */
    public HashMap description;
    public String typeTitle; //类型名称
    public String tjTitle; //任务推荐标题
    public String startends;
    public int activeType; //活动状态
    public int ifReview; //是否允许回复评论
    public String extraInfo; //额外数据
    public int ishtml;
    public String sendurl;
    public String timeLongch; //微课时长 ch格式化时长
    public String cardStatusTip; //任务卡片用户完成情况提示
    public AttCourseInfo courseInfo;//课程信息
    public GroupDiscussParm group;//讨论组信息
    public String aid;
    public String planId;
    public int sort;
    public String curl;
    public String general;
    public String createtime; //聊天卡片创建时间
    public String sourcename;
    public String atypeName;
    public int atype;
    public String pcUrl; // PC地址

    /**
     * Not part of writeToParcel, so a copy rebuilt from a Parcel starts with this set to null.
     */
    public transient Object mLiveStatus;
    /**
     * Cache of the object parsed from description. It stays null until getLiveParams builds it or
     * setLiveParams sets it, and setDescription resets it to null.
     */
    public transient Object liveParams;

    /**
     * 类型为 4（直播）时，从 description 解析直播参数
     */
    public <T> T getLiveParams(Class<T> liveParamCls) {
        // Parsing runs only when nothing is cached yet, type is 4 and description is present. In
        // every other case the method falls through to the type check on whatever is already
        // cached.
        if (description != null && liveParams == null && type == 4) {
            try {
                // Turns a numeric liveId into an integer string. For example, a Double 12345.0
                // becomes the long 12345 and is stored back as "12345"; a fraction such as 12.7 is
                // truncated to 12. A missing key gives "null", which makes parseDouble throw, so
                // the map is left unchanged.
                long liveId = (long) Double.parseDouble(description.get("liveId") + "");
                description.put("liveId", String.valueOf(liveId));
            } catch (Exception e) {
                // A failed liveId conversion is only logged, and the map is still handed to Gson
                // as it stands.
                e.printStackTrace();
            }
            // Round-trips the map through JSON text so Gson can match its keys to the fields of
            // liveParamCls.
            String content = GsonProvider.getGson().toJson(description);
            liveParams = GsonProvider.getGson().fromJson(content, liveParamCls);
        }
        // The cached object may belong to another class, because of an earlier call with a
        // different class or because of setLiveParams. In that case the method returns null rather
        // than rebuilding the object or throwing ClassCastException.
        if (liveParams != null && liveParamCls.isAssignableFrom(liveParams.getClass())) {
            // The isAssignableFrom check above ensures this unchecked cast holds.
            return (T) liveParams;
        }
        return null;
    }

    /**
     * 设置直播参数
     */
    public void setLiveParams(Object liveParams) {
        // Once set, getLiveParams returns this object without parsing, as long as the requested
        // class matches. The next setDescription clears it again.
        this.liveParams = liveParams;
    }

    /**
     * 获取直播状态信息
     */
    public <T> T getLiveStatus(Class<T> statusClass) {
        // Returns null when no status is stored or when the stored object is not an instance of
        // statusClass.
        if (mLiveStatus != null && statusClass.isAssignableFrom(mLiveStatus.getClass())) {
            return (T) mLiveStatus;
        }
        return null;
    }

    /**
     * 设置直播状态
     */
    public void setLiveStatus(Object mLiveStatus) {
        this.mLiveStatus = mLiveStatus;
    }

    public String getPcUrl() {
        return pcUrl;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }

    public AttChatCourse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public HashMap getDescription() {
        return description;
    }

    public void setDescription(HashMap description) {
        // Dropping the cache first makes the next getLiveParams parse the new map instead of
        // returning values from the old one.
        this.liveParams = null;
        this.description = description;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public String getStartends() {
        return startends;
    }

    public void setStartends(String startends) {
        this.startends = startends;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getIfReview() {
        return ifReview;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getIshtml() {
        return ishtml;
    }

    public void setIshtml(int ishtml) {
        this.ishtml = ishtml;
    }

    public String getSendurl() {
        return sendurl;
    }

    public void setSendurl(String sendurl) {
        this.sendurl = sendurl;
    }

    public String getTimeLongch() {
        return timeLongch;
    }

    public void setTimeLongch(String timeLongch) {
        this.timeLongch = timeLongch;
    }

    public String getCardStatusTip() {
        return cardStatusTip;
    }

    public void setCardStatusTip(String cardStatusTip) {
        this.cardStatusTip = cardStatusTip;
    }

    public AttCourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(AttCourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public GroupDiscussParm getGroup() {
        return group;
    }

    public void setGroup(GroupDiscussParm group) {
        this.group = group;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAtypeName() {
        return atypeName;
    }

    public void setAtypeName(String atypeName) {
        this.atypeName = atypeName;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in AttChatCourse(Parcel) exactly. It
        // differs from the field declaration order; for example, toolbarType comes after msgTime.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.url);
        dest.writeString(this.logo);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.msgStatus);
        dest.writeLong(this.msgTime);
        dest.writeInt(this.toolbarType);
        // A null map is written as null and read back as null.
        dest.writeSerializable(this.description);
        dest.writeString(this.typeTitle);
        dest.writeString(this.tjTitle);
        dest.writeString(this.startends);
        dest.writeInt(activeType);
        dest.writeInt(this.ifReview);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.ishtml);
        dest.writeString(this.sendurl);
        dest.writeString(this.timeLongch);
        dest.writeString(this.cardStatusTip);
        // Nested Parcelables are written with their class name, so the reading side can find their
        // CREATOR. A null value is allowed.
        dest.writeParcelable(this.courseInfo, flags);
        dest.writeParcelable(this.group, flags);
        dest.writeString(this.aid);
        dest.writeString(this.planId);
        dest.writeInt(this.sort);
        dest.writeString(this.curl);
        dest.writeString(this.general);
        dest.writeString(this.createtime);
        dest.writeString(this.sourcename);
        // atype is written before atypeName, the reverse of their declaration order, and the
        // constructor reads them the same way.
        dest.writeInt(this.atype);
        dest.writeString(this.atypeName);
        dest.writeString(this.pcUrl);
    }

    /**
     * Reads in the order writeToParcel wrote. If a single read is out of step, every later field
     * gets shifted or wrong data.
     */
    public AttChatCourse(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.url = in.readString();
        this.logo = in.readString();
        this.type = in.readInt();
        this.status = in.readInt();
        this.msgStatus = in.readInt();
        this.msgTime = in.readLong();
        this.toolbarType = in.readInt();
        // readSerializable returns a plain Serializable, so it is cast back to HashMap here.
        this.description = (HashMap) in.readSerializable();
        this.typeTitle = in.readString();
        this.tjTitle = in.readString();
        this.startends = in.readString();
        this.activeType = in.readInt();
        this.ifReview = in.readInt();
        this.extraInfo = in.readString();
        this.ishtml = in.readInt();
        this.sendurl = in.readString();
        this.timeLongch = in.readString();
        this.cardStatusTip = in.readString();
        // The class loader of the nested type is what lets readParcelable resolve that type's
        // CREATOR.
        this.courseInfo = in.readParcelable(AttCourseInfo.class.getClassLoader());
        this.group = in.readParcelable(GroupDiscussParm.class.getClassLoader());
        this.aid = in.readString();
        this.planId = in.readString();
        this.sort = in.readInt();
        this.curl = in.readString();
        this.general = in.readString();
        this.createtime = in.readString();
        this.sourcename = in.readString();
        this.atype = in.readInt();
        this.atypeName = in.readString();
        this.pcUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AttChatCourse> CREATOR = new Creator<AttChatCourse>() {
        @Override
        public AttChatCourse createFromParcel(Parcel source) {
            return new AttChatCourse(source);
        }

        @Override
        public AttChatCourse[] newArray(int size) {
            return new AttChatCourse[size];
        }
    };
}
