/*
 * Carries the parameters of one live-stream session (stream and push/pull addresses, owner,
 * titles, chat room, feature flags and timing) as public mutable fields that also have plain
 * getters and setters. Two instances count as equal when their streamName and vdoid match, and
 * hashCode uses only those two fields. Implementing Parcelable lets an instance travel between
 * Android components. writeToParcel and the Parcel constructor must handle fields in one identical
 * order, because a Parcel is read back by position only.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is public, so callers may read or write it directly instead of using the accessors
 * below; nothing validates values on either path.
 */
public class LiveParams implements Parcelable {

    /**
     * With vdoid, this is the only field that equals and hashCode look at, so changing either one
     * after storing the object in a HashSet or HashMap key leaves it in the wrong bucket.
     */
    public String streamName;
    /**
     * 直播id
     */

    public String vdoid;
    public String pushUrl;
    /**
     * 用户的puid
     */
    public int puid;
    public String iconUrl;
    /**
     * 用户名
     */
    public String userName;
    /**
     * The capitalised name is used as it stands by getViewerName, setViewerName and the parcel
     * code, and it is written right after userName.
     */
    public String ViewerName;
    /**
     * 拉流信息
     */
    public PullLinks pullUrl;
    public int type;
    /**
     * 下载url地址
     */
    public ReplayUrl downUrl;

    /**
     * Written and read as a plain int right after downUrl; no value range is enforced here.
     */
    public int liveState;
    public int modeType;
    /**
     * 聊天室id，未设置时为 Integer.MIN_VALUE
     */
    public int chatRoomId = Integer.MIN_VALUE;
    /**
     * 直播标题
     */
    public String liveTitle;
    /**
     * 直播介绍
     */
    public String liveIntroduce;

    /**
     * A separate int from liveState; each is parceled at its own position, so the two must not be
     * swapped when editing the parcel code.
     */
    public int livestatus;

    public String source;

    public int directBroadcast;
    public int isYunShi;
    public String viewerUrl;
    /**
     * 直播ID
     */
    public String liveId;
    /**
     * 课程ID
     */
    public String courseId;
    /**
     * 活动，直播封面图片
     */
    public String coverImgUrl;
    /**
     * 直播开始时间
     */
    public String ygDate;
    public int reward;
    public int forward;
    public int deleteInfo;

    /**
     * 功能开放配置
     */
    public String funconfig;
    /**
     * 直播最长时长
     */
    public long liveMaxTime;
    /**
     * 聊天群的名字
     */
    public String chatName;
    /**
     * 简介的名字
     */
    public String introductionName;

    /**
     * 直播贴片URL
     */
    public String labelURL;

    /**
     * The last value in the parcel layout, written and read as a long.
     */
    public long watchMoment;

    /**
     * Leaves object fields null and numeric fields zero, except chatRoomId, which keeps its
     * Integer.MIN_VALUE initialiser.
     */
    public LiveParams() {
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a LiveParams even
     * with matching fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LiveParams that = (LiveParams) o;

        // Null-safe comparison: two nulls match, and null never matches a non-null string. Two
        // instances with both streamName and vdoid null are therefore equal.
        if (streamName == null ? that.streamName != null : !streamName.equals(that.streamName)) return false;
        return vdoid == null ? that.vdoid == null : vdoid.equals(that.vdoid);

    }

    public String getChatName() {
        return chatName;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public int getDeleteInfo() {
        return deleteInfo;
    }

    public int getDirectBroadcast() {
        return directBroadcast;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public int getForward() {
        return forward;
    }

    public String getFunconfig() {
        return funconfig;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIntroductionName() {
        return introductionName;
    }

    public int getIsYunShi() {
        return isYunShi;
    }

    public String getLabelURL() {
        return labelURL;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public long getLiveMaxTime() {
        return liveMaxTime;
    }

    public int getLiveState() {
        return liveState;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public int getModeType() {
        return modeType;
    }

    public int getPuid() {
        return puid;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public int getReward() {
        return reward;
    }

    public String getSource() {
        return source;
    }

    public String getStreamName() {
        return streamName;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getViewerName() {
        return ViewerName;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public long getWatchMoment() {
        return watchMoment;
    }

    public String getYgDate() {
        return ygDate;
    }

    @Override
    public int hashCode() {
        // Starts from the streamName hash plus 31, then folds in vdoid. With both fields null:
        // result = 0 + 31 = 31, then 31 * 31 + 0 = 961. Equal objects (same two fields) therefore
        // always give the same hash.
        int result = (streamName == null ? 0 : streamName.hashCode())
                + 31;
        result = 31 * result + (vdoid == null ? 0 : vdoid.hashCode());
        return result;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public void setDeleteInfo(int deleteInfo) {
        this.deleteInfo = deleteInfo;
    }

    public void setDirectBroadcast(int directBroadcast) {
        this.directBroadcast = directBroadcast;
    }

    public void setDownUrl(ReplayUrl downUrl) {
        this.downUrl = downUrl;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public void setFunconfig(String funconfig) {
        this.funconfig = funconfig;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIntroductionName(String introductionName) {
        this.introductionName = introductionName;
    }

    public void setIsYunShi(int isYunShi) {
        this.isYunShi = isYunShi;
    }

    public void setLabelURL(String labelURL) {
        this.labelURL = labelURL;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLiveIntroduce(String liveIntroduce) {
        this.liveIntroduce = liveIntroduce;
    }

    public void setLiveMaxTime(long liveMaxTime) {
        this.liveMaxTime = liveMaxTime;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public void setPullUrl(PullLinks pullUrl) {
        this.pullUrl = pullUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    /**
     * The parameter differs from the field only in case, so the assignment reaches the field
     * without needing this.
     */
    public void setViewerName(String viewerName) {
        ViewerName = viewerName;
    }

    public void setViewerUrl(String viewerUrl) {
        this.viewerUrl = viewerUrl;
    }

    public void setWatchMoment(long watchMoment) {
        this.watchMoment = watchMoment;
    }

    public void setYgDate(String ygDate) {
        this.ygDate = ygDate;
    }

    /**
     * Returns 0 because nothing is flagged as holding a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel format. Each write must match the read at the same
        // position in LiveParams(Parcel). If a field is inserted, reordered or dropped in only one
        // of the two places, every later value is read into the wrong field.
        dest.writeString(this.streamName);
        dest.writeString(this.vdoid);
        dest.writeString(this.pushUrl);
        dest.writeInt(this.puid);
        dest.writeString(this.iconUrl);
        dest.writeString(this.userName);
        dest.writeString(this.ViewerName);
        // Nested Parcelable fields may be null. writeParcelable records a null marker, and the
        // matching readParcelable then returns null.
        dest.writeParcelable(this.pullUrl, flags);
        dest.writeInt(this.type);
        dest.writeParcelable(this.downUrl, flags);
        dest.writeInt(this.liveState);
        dest.writeInt(this.modeType);
        // Written even when still Integer.MIN_VALUE, so the unset marker survives a round trip.
        dest.writeInt(this.chatRoomId);
        dest.writeString(this.liveTitle);
        dest.writeString(this.liveIntroduce);
        dest.writeInt(this.livestatus);
        dest.writeString(this.source);
        dest.writeInt(this.directBroadcast);
        dest.writeInt(this.isYunShi);
        dest.writeString(this.viewerUrl);
        dest.writeString(this.liveId);
        dest.writeString(this.courseId);
        dest.writeString(this.coverImgUrl);
        dest.writeString(this.ygDate);
        dest.writeInt(this.reward);
        dest.writeInt(this.forward);
        dest.writeInt(this.deleteInfo);
        dest.writeString(this.funconfig);
        // liveMaxTime and watchMoment are longs and need writeLong/readLong; using writeInt on one
        // side would shift every later field.
        dest.writeLong(this.liveMaxTime);
        dest.writeString(this.chatName);
        dest.writeString(this.introductionName);
        dest.writeString(this.labelURL);
        dest.writeLong(this.watchMoment);
    }

    /**
     * Rebuilds an instance by reading the values in exactly the order writeToParcel wrote them. It
     * overwrites every field, including chatRoomId's initial value.
     */
    public LiveParams(Parcel in) {
        this.streamName = in.readString();
        this.vdoid = in.readString();
        this.pushUrl = in.readString();
        this.puid = in.readInt();
        this.iconUrl = in.readString();
        this.userName = in.readString();
        this.ViewerName = in.readString();
        // The class loader of the expected type lets the Parcel find the concrete class whose name
        // was written with the value.
        this.pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        this.type = in.readInt();
        this.downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        this.liveState = in.readInt();
        this.modeType = in.readInt();
        this.chatRoomId = in.readInt();
        this.liveTitle = in.readString();
        this.liveIntroduce = in.readString();
        this.livestatus = in.readInt();
        this.source = in.readString();
        this.directBroadcast = in.readInt();
        this.isYunShi = in.readInt();
        this.viewerUrl = in.readString();
        this.liveId = in.readString();
        this.courseId = in.readString();
        this.coverImgUrl = in.readString();
        this.ygDate = in.readString();
        this.reward = in.readInt();
        this.forward = in.readInt();
        this.deleteInfo = in.readInt();
        this.funconfig = in.readString();
        this.liveMaxTime = in.readLong();
        this.chatName = in.readString();
        this.introductionName = in.readString();
        this.labelURL = in.readString();
        this.watchMoment = in.readLong();
    }

    /**
     * The Android framework looks up this static field by the name CREATOR to unparcel LiveParams
     * values.
     */
    public static final Parcelable.Creator<LiveParams> CREATOR = new Parcelable.Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so the read order lives in one place.
            return new LiveParams(source);
        }

        @Override
        public LiveParams[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the framework fills
            // them itself.
            return new LiveParams[size];
        }
    };
}
