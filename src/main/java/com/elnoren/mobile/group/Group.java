/*
 * Holds one group's data as a mutable bean whose public fields Gson can fill and whose state an
 * Android Parcel can carry. A group can nest child groups in list, and each child may point back
 * through parent. The Parcel form carries the children recursively but not the back link.
 * writeToParcel, the Parcel constructor and readFromParcel share one fixed field order, so all
 * three must change together. Ordering between groups follows sort, while equality and hashing
 * follow id alone.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * compareTo ranks by sort while equals matches by id. A TreeSet or TreeMap built on this ordering
 * treats groups with the same sort as one key, whereas a HashSet or HashMap keys them by id.
 */
public class Group implements Parcelable,Comparable<Group> {


    /**
     * Starts as an empty string, not null. equals and hashCode key on this field alone, and a
     * Parcel read or setId(null) can still make it null, which hashCode maps to 0.
     */
    public String id = "";//  群聊的id
    public String bbsid = "";

    public String introduce;

    public String name;//: 群名称
    public String logo;//： 群头像
    public LastTopic lastTopic;//最后一个话题

    public String createrId;
    public String createRealName;//: 创建者姓名，
    public long createTime;// : 创建的时间，
    public long lastUpdateTime;//: 最新话题的更新时间
    public int mem_count;//: 群成员的数量
    public int topic_Count;//: 总的话题数量，
    public int fid;
    /**
     * Marked transient, which Java serialization and Gson skip by default. writeToParcel does not
     * write it either, so a group rebuilt from a Parcel has a null parent even when it sits in
     * another group's list.
     */
    public transient Group parent;//父类群对象
    /**
     * The serialize = false flag on Expose excludes this child list from that serializer's output.
     * The list is still written to a Parcel.
     */
    @Expose(serialize = false)
    public List<Group> list;
    public int extendType;
    public String extendTypeName;//扩展类型名称
    /**
     * Parceled with writeTypedList and rebuilt through LearningCommunity.CREATOR, so its elements
     * must be LearningCommunity instances that implement Parcelable.
     */
    public List<LearningCommunity> extendItem;//扩展组

    public int status_join; //是否已加入
    public int groupUnReadMsgCount;//消息的数量
    public long nowTime; //当前时间
    public List<String> photoList;//群聊图片列表

    public int showActivity;//显示活动

    public long expireTime;//: 截至时间

    public int showChatRoom;//显示直播聊天室
    public int memberVisible;//成员是否可见
    public long folderId;

    public int check;//审核

    public long sign_ban_startTime;
    public int sign_ban;
    public int showPic;//首页显示图片
    public int updateFlag;

    public int memberShowRank;
    public int deptId;//部门id
    public String ispublicName;//公开

    public List<String> introduceImgList;//进群须知图片列表
    public int isShowCompanyValue;//是否显示公司下面的配置

    public int onlyMgrScore;//： 是否只有管理员能评分
    public CourseGroupClassItem courseTag;//课程标签


    public int ntopic_Count;//新话题数量

    public int topicNeedCheck;//是否开启话题审核
    public int topicNeedCheckCount;//待审核话题个数

    public int order;
    public int showGroupChat;

    public int autoClearStatus;

    /**
     * 图片路径
     */
    public GroupImage logo_img;

    /**
     * 群员具体权利
     */
    public GroupAuth groupAuth;

    public String sinfo;

    public int showQrcode;

    public int topicIndex;

    public int recycleCount;
    //显示话题列表
    public int showTopicList;

    public int isCreater;

    /**
     * Leaves every field at its declared default: id and bbsid empty, chatRoomId at
     * Integer.MIN_VALUE, ctype at 1, references null and other numbers 0.
     */
    public Group() {
    }

    public int getRecycleCount() {
        return recycleCount;
    }

    public void setRecycleCount(int recycleCount) {
        this.recycleCount = recycleCount;
    }

    /**
     * The Android framework looks up this exact public static field name to rebuild groups from a
     * Parcel. The same factory is passed to createTypedArrayList to read nested child groups.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        public Group createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so the read order is defined there and repeated
            // in readFromParcel.
            return new Group(source);
        }

        // Returns an array of nulls sized for the caller to fill, as the Parcelable contract
        // expects.
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };


    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public List<String> getIntroduceImgList() {
        return introduceImgList;
    }


    public void setIntroduceImgList(List<String> introduceImgList) {
        this.introduceImgList = introduceImgList;
    }


    public int getSign_ban() {
        return sign_ban;
    }

    public GroupAnnouncement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(GroupAnnouncement announcement) {
        this.announcement = announcement;
    }

    public long getSign_ban_startTime() {
        return sign_ban_startTime;
    }

    public void setSign_ban_startTime(long sign_ban_startTime) {
        this.sign_ban_startTime = sign_ban_startTime;
    }

    public void setSign_ban(int sign_ban) {
        this.sign_ban = sign_ban;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public int getLockAdd() {
        return lock_add;
    }

    public void setLockAdd(int lock_add) {
        this.lock_add = lock_add;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public int getShowActivity() {
        return showActivity;
    }

    public void setShowActivity(int showActivity) {
        this.showActivity = showActivity;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }


    public int getShowQrcode() {
        return showQrcode;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public int getShowPic() {
        return showPic;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public void setShowPic(int showPic) {
        this.showPic = showPic;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public int getIsCreater() {
        return isCreater;
    }

    public void setIsCreater(int isCreater) {
        this.isCreater = isCreater;
    }

    public String getSinfo() {
        return sinfo;
    }

    public void setSinfo(String sinfo) {
        this.sinfo = sinfo;
    }

    public String groupChatId;


    public String inviteCode;
    /**
     * 群公告
     */
    public GroupAnnouncement announcement;


    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public String rankUrl;

    public String getRankUrl() {
        return rankUrl;
    }

    public void setRankUrl(String rankUrl) {
        this.rankUrl = rankUrl;
    }

    /**
     * 是否存在推荐列表
     */
    public int hasRecs;

    public int getHasRecs() {
        return hasRecs;
    }

    public void setHasRecs(int hasRecs) {
        this.hasRecs = hasRecs;
    }


    public int isCheck;

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public String getQrcode_img() {
        return qrcode_img;
    }

    public void setQrcode_img(String qrcode_img) {
        this.qrcode_img = qrcode_img;
    }

    public int getShowQrcode_img() {
        return showQrcode_img;
    }

    public void setShowQrcode_img(int showQrcode_img) {
        this.showQrcode_img = showQrcode_img;
    }

    public int showQrcode_img;  //是否显示背景图

    public String qrcode_img;    //背景图

    public int getShowChatRoom() {
        return showChatRoom;
    }


    public void setShowChatRoom(int showChatRoom) {
        this.showChatRoom = showChatRoom;
    }

    public int getIsShowCompanyValue() {
        return isShowCompanyValue;
    }


    public void setIsShowCompanyValue(int isShowCompanyValue) {
        this.isShowCompanyValue = isShowCompanyValue;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public int getCtype() {
        return ctype;
    }


    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public int getNtopic_Count() {
        return ntopic_Count;
    }

    public void setNtopic_Count(int ntopic_Count) {
        this.ntopic_Count = ntopic_Count;
    }

    public String getCreateRealName() {
        return createRealName;
    }

    public void setCreateRealName(String createRealName) {
        this.createRealName = createRealName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    public Group getParent() {
        return parent;
    }


    public void setParent(Group parent) {
        this.parent = parent;
    }


    public int getIsShow() {
        return isShow;
    }


    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }


    public int getTop() {
        return top;
    }


    public void setTop(int top) {
        this.top = top;
    }


    public int getTopicIndex() {
        return topicIndex;
    }


    public void setTopicIndex(int topicIndex) {
        this.topicIndex = topicIndex;
    }


    public int getMemberVisible() {
        return memberVisible;
    }


    public void setMemberVisible(int memberVisible) {
        this.memberVisible = memberVisible;
    }


    public int getSource() {
        return source;
    }


    public void setSource(int source) {
        this.source = source;
    }


    public int getJoinState() {
        return joinState;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }


    public int getStype() {
        return stype;
    }


    public void setStype(int stype) {
        this.stype = stype;
    }


    /**
     * Lazily creates and stores an empty ArrayList when list is null, so callers can add children
     * through the returned reference. Reading the field directly can still yield null, for example
     * after a Parcel carried a null list.
     */
    public List<Group> getList() {
        if (list == null) list = new ArrayList<Group>();
        return list;
    }


    public void setList(List<Group> list) {
        this.list = list;
    }


    /**
     * Returns a boxed Integer so compareTo can call Integer.compareTo. sort is a primitive int, so
     * the returned value is never null.
     */
    public Integer getSort() {
        return sort;
    }


    public void setSort(int sort) {
        this.sort = sort;
    }


    public int getIsFolder() {
        return isFolder;
    }


    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }


    public long getFolderId() {
        return folderId;
    }


    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }


    public int getStatus_join() {
        return status_join;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }


    public int getOrder() {
        return order;
    }


    public void setOrder(int order) {
        this.order = order;
    }


    public int getGroupUnReadMsgCount() {
        return groupUnReadMsgCount;
    }


    public void setGroupUnReadMsgCount(int groupUnReadMsgCount) {
        this.groupUnReadMsgCount = groupUnReadMsgCount;
    }


    public int getDeptId() {
        return deptId;
    }


    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }


    public int getOnlyMgrScore() {
        return onlyMgrScore;
    }


    public void setOnlyMgrScore(int onlyMgrScore) {
        this.onlyMgrScore = onlyMgrScore;
    }


    public CourseGroupClassItem getCourseTag() {

        return courseTag;
    }


    public void setCourseTag(CourseGroupClassItem courseTag) {
        this.courseTag = courseTag;
    }


    public String getIntroduce() {
        return introduce;
    }


    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }


    public String getIspublicName() {
        return ispublicName;
    }


    public void setIspublicName(String ispublicName) {
        this.ispublicName = ispublicName;
    }

    public int getMem_count() {
        return mem_count;
    }


    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }


    public int getTopic_Count() {
        return topic_Count;
    }


    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }


    public GroupImage getLogo_img() {
        return logo_img;
    }


    public void setLogo_img(GroupImage logo_img) {
        this.logo_img = logo_img;
    }


    public GroupAuth getGroupAuth() {
        return groupAuth;
    }


    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }


    public int getMemberShowRank() {
        return memberShowRank;
    }


    public void setMemberShowRank(int memberShowRank) {
        this.memberShowRank = memberShowRank;
    }


    public List<LearningCommunity> getExtendItem() {
        return extendItem;
    }


    public void setExtendItem(List<LearningCommunity> extendItem) {
        this.extendItem = extendItem;
    }


    public int getExtendType() {
        return extendType;
    }


    public void setExtendType(int extendType) {
        this.extendType = extendType;
    }


    public String getExtendTypeName() {
        return extendTypeName;
    }


    public void setExtendTypeName(String extendTypeName) {
        this.extendTypeName = extendTypeName;
    }

    public int getShowTopicList() {
        return showTopicList;
    }

    public void setShowTopicList(int showTopicList) {
        this.showTopicList = showTopicList;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public int getTopicNeedCheck() {
        return topicNeedCheck;
    }

    public void setTopicNeedCheck(int topicNeedCheck) {
        this.topicNeedCheck = topicNeedCheck;
    }

    public int getTopicNeedCheckCount() {
        return topicNeedCheckCount;
    }

    public void setTopicNeedCheckCount(int topicNeedCheckCount) {
        this.topicNeedCheckCount = topicNeedCheckCount;
    }

    public int getAutoClearStatus() {
        return autoClearStatus;
    }

    public void setAutoClearStatus(int autoClearStatus) {
        this.autoClearStatus = autoClearStatus;
    }

    public String getBbsid() {
        return bbsid;
    }


    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public int attention;

    public int lock_add;

    public int getChatRoomId() {
        return chatRoomId;
    }


    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }


    /**
     * Starts at Integer.MIN_VALUE rather than 0. A group built with the no-arg constructor keeps
     * that value until setChatRoomId or a Parcel read replaces it.
     */
    public int chatRoomId = Integer.MIN_VALUE;//数据库字段

    public String shareUrl;

    public int isShow;

    public int top;

    public int source;

    public int joinState;

    public int stype;

    /**
     * Sole key for compareTo, with lower values sorting first. setSort takes an int while getSort
     * returns an Integer.
     */
    public int sort;

    /**
     * 是否为文件夹
     */
    public int isFolder;

    /**
     * 群聊类型
     */
    public int ctype = 1;

    /**
     * Reports no special contents such as file descriptors, which is the flag value 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each parceled field in a fixed order that the Parcel constructor and readFromParcel
     * read back one for one. Inserting, removing or reordering a write without the same change in
     * both readers shifts every later value into the wrong field, mixing ints, longs and strings.
     * parent is never written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeLong(this.createTime);
        dest.writeString(this.logo);
        // writeParcelable stores the concrete class name before the data. A null logo_img is
        // written as a null marker and read back as null; the same holds for groupAuth, lastTopic,
        // announcement and courseTag.
        dest.writeParcelable(this.logo_img, flags);
        dest.writeInt(this.isShow);
        dest.writeString(this.ispublicName);
        dest.writeString(this.createRealName);
        dest.writeLong(this.lastUpdateTime);
        dest.writeInt(this.topic_Count);
        dest.writeParcelable(this.groupAuth, flags);
        dest.writeString(this.id);
        dest.writeInt(this.mem_count);
        dest.writeString(this.name);
        dest.writeString(this.createrId);
        dest.writeParcelable(this.lastTopic, flags);
        dest.writeString(this.bbsid);
        // Writes a length and then each child group through its own writeToParcel, so nested
        // groups recurse to any depth. A null list is written as a -1 length and comes back null.
        dest.writeTypedList(list);
        dest.writeInt(recycleCount);
        dest.writeInt(showTopicList);
        dest.writeInt(extendType);
        dest.writeString(extendTypeName);
        // extendItem uses the same typed-list encoding as list, so a null extendItem also survives
        // as null.
        dest.writeTypedList(extendItem);
        dest.writeInt(isShowCompanyValue);
        dest.writeInt(memberShowRank);
        dest.writeInt(sign_ban);
        dest.writeLong(sign_ban_startTime);
        dest.writeInt(status_join);
        dest.writeInt(groupUnReadMsgCount);
        dest.writeLong(nowTime);
        dest.writeStringList(photoList);

        dest.writeInt(this.top);
        dest.writeInt(this.source);
        dest.writeInt(this.joinState);
        dest.writeInt(this.stype);
        dest.writeString(this.sinfo);
        dest.writeInt(this.check);
        dest.writeLong(this.folderId);
        dest.writeInt(this.sort);
        dest.writeInt(this.isFolder);
        dest.writeInt(this.showQrcode);
        dest.writeInt(this.memberVisible);
        dest.writeInt(this.isCheck);
        dest.writeInt(this.showQrcode_img);
        dest.writeString(this.qrcode_img);
        dest.writeString(this.inviteCode);

        dest.writeLong(this.expireTime);
        dest.writeString(this.groupChatId);
        dest.writeInt(this.showActivity);
        dest.writeInt(this.lock_add);
        dest.writeInt(this.attention);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.showPic);
        // announcement is declared far below its getter, but it is parceled here, between showPic
        // and showGroupChat. Any reader must take it from exactly this slot.
        dest.writeParcelable(this.announcement, flags);
        dest.writeInt(this.showGroupChat);
        dest.writeInt(this.ctype);
        dest.writeInt(this.hasRecs);
        dest.writeInt(this.deptId);
        dest.writeInt(this.updateFlag);
        dest.writeInt(this.topicIndex);
        dest.writeString(this.introduce);
        dest.writeInt(this.isCreater);
        dest.writeInt(this.order);
        dest.writeString(this.rankUrl);
        dest.writeStringList(this.introduceImgList);

        // chatRoomId travels as a plain int, so an unset Integer.MIN_VALUE round-trips unchanged.
        dest.writeInt(this.chatRoomId);
        dest.writeInt(this.showChatRoom);
        dest.writeInt(autoClearStatus);
        dest.writeInt(this.topicNeedCheck);
        dest.writeInt(this.topicNeedCheckCount);
        dest.writeInt(this.ntopic_Count);


        dest.writeInt(this.onlyMgrScore);
        // courseTag is the last value written. A new field belongs after it, at the same position
        // in all three methods.
        dest.writeParcelable(this.courseTag, flags);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, one read per write with matching types, such
     * as readInt for fid and readLong for createTime. Field initializers run first, so defaults
     * like id = "" and chatRoomId are then overwritten by the stored values.
     */
    public Group(Parcel in) {
        this.fid = in.readInt();
        this.createTime = in.readLong();
        this.logo = in.readString();
        // Each nested Parcelable is read with its own class's loader so the class name stored by
        // writeParcelable can be resolved.
        this.logo_img = in.readParcelable(GroupImage.class.getClassLoader());
        this.isShow = in.readInt();
        this.ispublicName = in.readString();
        this.createRealName = in.readString();
        this.lastUpdateTime = in.readLong();
        this.topic_Count = in.readInt();
        this.groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
        this.id = in.readString();
        this.mem_count = in.readInt();
        this.name = in.readString();
        this.createrId = in.readString();
        this.lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        this.bbsid = in.readString();
        // Rebuilds child groups recursively through Group.CREATOR. Their parent fields stay null
        // because parent is never written.
        this.list = in.createTypedArrayList(Group.CREATOR);
        this.recycleCount = in.readInt();
        this.showTopicList = in.readInt();
        this.extendType = in.readInt();
        this.extendTypeName = in.readString();
        this.extendItem = in.createTypedArrayList(LearningCommunity.CREATOR);
        this.isShowCompanyValue = in.readInt();
        this.memberShowRank = in.readInt();
        this.sign_ban = in.readInt();
        this.sign_ban_startTime = in.readLong();
        this.status_join = in.readInt();
        this.groupUnReadMsgCount = in.readInt();
        this.nowTime = in.readLong();
        // createStringArrayList returns null when writeStringList was given null, so photoList,
        // and introduceImgList below, may be null after a read.
        this.photoList = in.createStringArrayList();

        this.top = in.readInt();
        this.source = in.readInt();
        this.joinState = in.readInt();
        this.stype = in.readInt();
        this.sinfo = in.readString();
        this.check = in.readInt();
        this.folderId = in.readLong();
        this.sort = in.readInt();
        this.isFolder = in.readInt();
        this.showQrcode = in.readInt();
        this.memberVisible = in.readInt();
        this.isCheck = in.readInt();
        this.showQrcode_img = in.readInt();
        this.qrcode_img = in.readString();
        this.inviteCode = in.readString();

        this.expireTime = in.readLong();
        this.groupChatId = in.readString();
        this.showActivity = in.readInt();
        this.lock_add = in.readInt();
        this.attention = in.readInt();
        this.shareUrl = in.readString();
        this.showPic = in.readInt();
        this.announcement = in.readParcelable(GroupAnnouncement.class.getClassLoader());
        this.showGroupChat = in.readInt();
        // Replaces the declared default of 1. A group that was parceled with ctype 0 comes back
        // with 0.
        this.ctype = in.readInt();
        this.hasRecs = in.readInt();
        this.deptId = in.readInt();
        this.updateFlag = in.readInt();
        this.topicIndex = in.readInt();
        this.introduce = in.readString();
        this.isCreater = in.readInt();
        this.order = in.readInt();
        this.rankUrl = in.readString();
        this.introduceImgList = in.createStringArrayList();

        this.chatRoomId = in.readInt();
        this.showChatRoom = in.readInt();
        this.autoClearStatus = in.readInt();
        this.topicNeedCheck = in.readInt();
        this.topicNeedCheckCount = in.readInt();
        this.ntopic_Count = in.readInt();
        this.onlyMgrScore = in.readInt();
        this.courseTag = in.readParcelable(CourseGroupClassItem.class.getClassLoader());
    }

    /**
     * Repeats the constructor's read sequence to refill an existing instance, and must track
     * writeToParcel just as closely. It overwrites every parceled field but never touches parent,
     * so a parent link set before the refill survives it.
     */
    public void readFromParcel(Parcel in) {
        this.fid = in.readInt();
        this.createTime = in.readLong();
        this.logo = in.readString();
        this.logo_img = in.readParcelable(GroupImage.class.getClassLoader());
        this.isShow = in.readInt();
        this.ispublicName = in.readString();
        this.createRealName = in.readString();
        this.lastUpdateTime = in.readLong();
        this.topic_Count = in.readInt();
        this.groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
        this.id = in.readString();
        this.mem_count = in.readInt();
        this.name = in.readString();
        this.createrId = in.readString();
        this.lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        this.bbsid = in.readString();
        // Replaces list with a fresh ArrayList, or with null, discarding whatever children the
        // instance held before.
        this.list = in.createTypedArrayList(Group.CREATOR);
        this.recycleCount = in.readInt();
        this.showTopicList = in.readInt();
        this.extendType = in.readInt();
        this.extendTypeName = in.readString();
        this.extendItem = in.createTypedArrayList(LearningCommunity.CREATOR);
        this.isShowCompanyValue = in.readInt();
        this.memberShowRank = in.readInt();
        this.sign_ban = in.readInt();
        this.sign_ban_startTime = in.readLong();
        this.status_join = in.readInt();
        this.groupUnReadMsgCount = in.readInt();
        this.nowTime = in.readLong();
        this.photoList = in.createStringArrayList();

        this.top = in.readInt();
        this.source = in.readInt();
        this.joinState = in.readInt();
        this.stype = in.readInt();
        this.sinfo = in.readString();
        this.check = in.readInt();
        this.folderId = in.readLong();
        this.sort = in.readInt();
        this.isFolder = in.readInt();
        this.showQrcode = in.readInt();
        this.memberVisible = in.readInt();
        this.isCheck = in.readInt();
        this.showQrcode_img = in.readInt();
        this.qrcode_img = in.readString();
        this.inviteCode = in.readString();

        this.expireTime = in.readLong();
        this.groupChatId = in.readString();
        this.showActivity = in.readInt();
        this.lock_add = in.readInt();
        this.attention = in.readInt();
        this.shareUrl = in.readString();
        this.showPic = in.readInt();
        this.announcement = in.readParcelable(GroupAnnouncement.class.getClassLoader());
        this.showGroupChat = in.readInt();
        this.ctype = in.readInt();
        this.hasRecs = in.readInt();
        this.deptId = in.readInt();
        this.updateFlag = in.readInt();
        this.topicIndex = in.readInt();
        this.introduce = in.readString();
        this.isCreater = in.readInt();
        this.order = in.readInt();
        this.rankUrl = in.readString();
        this.introduceImgList = in.createStringArrayList();

        this.chatRoomId = in.readInt();
        this.showChatRoom = in.readInt();
        this.autoClearStatus = in.readInt();
        this.topicNeedCheck = in.readInt();
        this.topicNeedCheckCount = in.readInt();
        this.ntopic_Count = in.readInt();
        this.onlyMgrScore = in.readInt();
        this.courseTag = in.readParcelable(CourseGroupClassItem.class.getClassLoader());
    }

    /**
     * Orders ascending by sort. A group with sort 1 compared to one with sort 3 gives
     * Integer.compareTo(1, 3), a negative number, so it sorts first. Equal sort values give 0
     * whatever the ids, and a null argument throws NullPointerException from another.getSort().
     */
    @Override
    public int compareTo(Group another) {
        return this.getSort().compareTo(another.getSort());
    }

    /**
     * Matches only objects whose runtime class is exactly Group, so a subclass instance never
     * equals a Group. Ids compare with TextUtils.equals, which treats two null ids as equal and a
     * null id against a non-null id as unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean result = false;
        if (obj != null && Group.class == obj.getClass()) {
            Group group = (Group) obj;
            // hashCode is derived from id as well, so two groups equal by id hash alike.
            result = TextUtils.equals(this.id, group.id);
        }
        return result;
    }

    /**
     * Returns 0 when id is null. All groups with a null id therefore share one hash value and,
     * through TextUtils.equals, are also equal to each other.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
