/*
 * Holds a set of integer switches, mostly 0/1 show-or-hide flags, plus a user type, that together
 * describe one configuration. It can be sent across Android process or component boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the 27 fields in exactly the
 * same order, because a Parcel stores values by position and not by name. A single shared instance
 * is kept in the static curConfig. getCurConfig creates a default instance on first use, and
 * setCurConfig replaces it.
 */
package com.elnoren.mobile.study.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is public and also has a plain getter and setter, so direct field access and the
 * accessors read and write the same state.
 */
public class ServiceAppConfig implements Parcelable {
    public int noNewChatGroup = 0;//没有发起聊群 0：显示  1：隐藏
    public int noNewTeam = 0;//没有发起讨论小组
    public int noNewCircle = 0;//没有发起新圈子
    public int noCircle = 0;// 1：不显示我关注的圈子  0:显示

    /**
     * 标签
     */
    public int noNotes = 0;//0：显示  1：不显示
    /**
     * Written to and read from the parcel in sixth position.
     */
    public int noNoteRecommend = 0;

    /**
     * 消息
     */
    public int noNotice = 0;//0：显示  1：不显示通知
    public int noSubs = 0;//0：显示  1：不显示 收到订阅的推荐的文章等消息
    public int noMoney = 0;// 不显示我的钱包
    public int noPhone = 0;//不显示联系人消息

    /**
     * 我的
     */
    public int noHouse = 0;//0：显示  1：不显示
    public int noNoteAttention = 0;//0：显示  1：不显示我关注的标签
    public int noNoteUnit = 0;//0：显示  1：不显示公用标签
    public int noPersonalInviteCode = 0;//0：显示  1：不显示邀请码
    /**
     * The "no..." flags use 0 for show and 1 for hide, but this flag uses 0 for allowed and 1 for
     * restricted.
     */
    public int notefolderIsPrivate = 0;//是否限制标签教学班创建标签 0是可以，1是限制

    public int noNoteOptions = 0;//显示标签 弹框中的 公类 隐藏 recommend attention unit personNote 0.显示 1.不显示 四种弹框中，可以同时操作多个 如：recommend、attention、unit、personNote
    public int noGroupRecommendList = 0;//标签推荐-0.显示 1.不显示
    public int noCircleOptions = 0;//圈子广场弹框中 fromforum、tags、google 0.显示 1.不显示
    public int noMessageOptions = 0;//消息界面的 通知 订阅 钱包和联系人消息界面 四种弹框中，可以同时操作多个 如：notice、sub、money、phone	0.显示 1.不显示
    public int noSpecialMarket = 0;//0：显示  1：隐藏 特色市场 / 特色市场（单个productTypes）
    public int noStudyArchives = 0;//0：显示  1：隐藏 学习档案

    public int hiddenNote = 0;//隐藏标签模块 0显示 1隐藏
    /**
     * 0 is the permissive value here, which matches the default of the "no..." flags.
     */
    public int forbidOpenThirdUrl = 0;//判断是否禁止H5外链打开 0为不禁止 1为禁止打开h5外链
    public int noAboutOthers = 0;//0：显示  1：隐藏 联系他人
    public int noNoteComment = 0;//标签评论是否可见  0:显示   1隐藏

    /**
     * 用户信息
     */
    public int userType = 1;//用户类型 0、学生，1、教师 2、家长
    /**
     * The polarity is the reverse of the "no..." flags: 1 is the permissive value and also the
     * default.
     */
    public int forbidContactOthers = 1;//0:禁止联系他人 1:允许联系他人

    /**
     * None of the setters checks ranges, so any int, not just 0 or 1, is stored and parcelled as
     * is.
     */
    public int getNoNewChatGroup() {
        return noNewChatGroup;
    }

    public void setNoNewChatGroup(int noNewChatGroup) {
        this.noNewChatGroup = noNewChatGroup;
    }

    public int getNoNewTeam() {
        return noNewTeam;
    }

    public void setNoNewTeam(int noNewTeam) {
        this.noNewTeam = noNewTeam;
    }

    public int getNoNewCircle() {
        return noNewCircle;
    }

    public void setNoNewCircle(int noNewCircle) {
        this.noNewCircle = noNewCircle;
    }

    public int getNoCircle() {
        return noCircle;
    }

    public void setNoCircle(int noCircle) {
        this.noCircle = noCircle;
    }

    public int getNoNotes() {
        return noNotes;
    }

    public void setNoNotes(int noNotes) {
        this.noNotes = noNotes;
    }

    public int getNoNoteRecommend() {
        return noNoteRecommend;
    }

    public void setNoNoteRecommend(int noNoteRecommend) {
        this.noNoteRecommend = noNoteRecommend;
    }

    public int getNoNotice() {
        return noNotice;
    }

    public void setNoNotice(int noNotice) {
        this.noNotice = noNotice;
    }

    public int getNoSubs() {
        return noSubs;
    }

    public void setNoSubs(int noSubs) {
        this.noSubs = noSubs;
    }

    public int getNoMoney() {
        return noMoney;
    }

    public void setNoMoney(int noMoney) {
        this.noMoney = noMoney;
    }

    public int getNoPhone() {
        return noPhone;
    }

    public void setNoPhone(int noPhone) {
        this.noPhone = noPhone;
    }

    public int getNoHouse() {
        return noHouse;
    }

    public void setNoHouse(int noHouse) {
        this.noHouse = noHouse;
    }

    public int getNoNoteAttention() {
        return noNoteAttention;
    }

    public void setNoNoteAttention(int noNoteAttention) {
        this.noNoteAttention = noNoteAttention;
    }

    public int getNoNoteUnit() {
        return noNoteUnit;
    }

    public void setNoNoteUnit(int noNoteUnit) {
        this.noNoteUnit = noNoteUnit;
    }

    public int getNoPersonalInviteCode() {
        return noPersonalInviteCode;
    }

    public void setNoPersonalInviteCode(int noPersonalInviteCode) {
        this.noPersonalInviteCode = noPersonalInviteCode;
    }

    public int getNotefolderIsPrivate() {
        return notefolderIsPrivate;
    }

    public void setNotefolderIsPrivate(int notefolderIsPrivate) {
        this.notefolderIsPrivate = notefolderIsPrivate;
    }

    public int getNoNoteOptions() {
        return noNoteOptions;
    }

    public void setNoNoteOptions(int noNoteOptions) {
        this.noNoteOptions = noNoteOptions;
    }

    public int getNoGroupRecommendList() {
        return noGroupRecommendList;
    }

    public void setNoGroupRecommendList(int noGroupRecommendList) {
        this.noGroupRecommendList = noGroupRecommendList;
    }

    public int getNoCircleOptions() {
        return noCircleOptions;
    }

    public void setNoCircleOptions(int noCircleOptions) {
        this.noCircleOptions = noCircleOptions;
    }

    public int getNoMessageOptions() {
        return noMessageOptions;
    }

    public void setNoMessageOptions(int noMessageOptions) {
        this.noMessageOptions = noMessageOptions;
    }

    public int getNoSpecialMarket() {
        return noSpecialMarket;
    }

    public void setNoSpecialMarket(int noSpecialMarket) {
        this.noSpecialMarket = noSpecialMarket;
    }

    public int getNoStudyArchives() {
        return noStudyArchives;
    }

    public void setNoStudyArchives(int noStudyArchives) {
        this.noStudyArchives = noStudyArchives;
    }

    public int getHiddenNote() {
        return hiddenNote;
    }

    public void setHiddenNote(int hiddenNote) {
        this.hiddenNote = hiddenNote;
    }

    public int getForbidOpenThirdUrl() {
        return forbidOpenThirdUrl;
    }

    public void setForbidOpenThirdUrl(int forbidOpenThirdUrl) {
        this.forbidOpenThirdUrl = forbidOpenThirdUrl;
    }

    public int getNoAboutOthers() {
        return noAboutOthers;
    }

    public void setNoAboutOthers(int noAboutOthers) {
        this.noAboutOthers = noAboutOthers;
    }

    public int getNoNoteComment() {
        return noNoteComment;
    }

    public void setNoNoteComment(int noNoteComment) {
        this.noNoteComment = noNoteComment;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getForbidContactOthers() {
        return forbidContactOthers;
    }

    public void setForbidContactOthers(int forbidContactOthers) {
        this.forbidContactOthers = forbidContactOthers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format. userType goes before noNoteComment here, which differs
        // from declaration order, and the Parcel constructor mirrors this exactly. A new field
        // must be appended at the same position in both places.
        dest.writeInt(noNewChatGroup);
        dest.writeInt(noNewTeam);
        dest.writeInt(noNewCircle);
        dest.writeInt(noCircle);
        dest.writeInt(noNotes);
        dest.writeInt(noNoteRecommend);
        dest.writeInt(noNotice);
        dest.writeInt(noSubs);
        dest.writeInt(noMoney);
        dest.writeInt(noPhone);
        dest.writeInt(noHouse);
        dest.writeInt(noNoteAttention);
        dest.writeInt(noNoteUnit);
        dest.writeInt(noPersonalInviteCode);
        dest.writeInt(notefolderIsPrivate);
        dest.writeInt(noNoteOptions);
        dest.writeInt(noGroupRecommendList);
        dest.writeInt(noCircleOptions);
        dest.writeInt(noMessageOptions);
        dest.writeInt(noSpecialMarket);
        dest.writeInt(noStudyArchives);
        dest.writeInt(hiddenNote);
        dest.writeInt(forbidOpenThirdUrl);
        dest.writeInt(noAboutOthers);
        dest.writeInt(userType);
        dest.writeInt(noNoteComment);
        dest.writeInt(forbidContactOthers);
    }

    /**
     * Leaves every field at its initializer value: all flags 0, with userType and
     * forbidContactOthers at 1.
     */
    public ServiceAppConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. If two reads were swapped, for example
     * userType and noNoteComment, each field would silently receive the other's value with no
     * error raised.
     */
    public ServiceAppConfig(Parcel in) {
        noNewChatGroup = in.readInt();
        noNewTeam = in.readInt();
        noNewCircle = in.readInt();
        noCircle = in.readInt();
        noNotes = in.readInt();
        noNoteRecommend = in.readInt();
        noNotice = in.readInt();
        noSubs = in.readInt();
        noMoney = in.readInt();
        noPhone = in.readInt();
        noHouse = in.readInt();
        noNoteAttention = in.readInt();
        noNoteUnit = in.readInt();
        noPersonalInviteCode = in.readInt();
        notefolderIsPrivate = in.readInt();
        noNoteOptions = in.readInt();
        noGroupRecommendList = in.readInt();
        noCircleOptions = in.readInt();
        noMessageOptions = in.readInt();
        noSpecialMarket = in.readInt();
        noStudyArchives = in.readInt();
        hiddenNote = in.readInt();
        forbidOpenThirdUrl = in.readInt();
        noAboutOthers = in.readInt();
        userType = in.readInt();
        noNoteComment = in.readInt();
        forbidContactOthers = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, through the Parcel
     * constructor.
     */
    public static final Creator<ServiceAppConfig> CREATOR = new Creator<ServiceAppConfig>() {
        @Override
        public ServiceAppConfig createFromParcel(Parcel in) {
            return new ServiceAppConfig(in);
        }

        @Override
        public ServiceAppConfig[] newArray(int size) {
            // The new array's elements all start as null.
            return new ServiceAppConfig[size];
        }
    };
    /**
     * Process-wide current config; it stays null until setCurConfig or the first getCurConfig
     * call.
     */
    public static ServiceAppConfig curConfig = null;

    /**
     * Never returns null. If nothing has been set, or null was set, it builds and stores a default
     * instance and returns that same object on later calls.
     */
    public static ServiceAppConfig getCurConfig() {
        if(curConfig == null) {
            curConfig = new ServiceAppConfig();
        }
        return curConfig;
    }

    /**
     * Replaces the shared reference only. Objects that callers already obtained from getCurConfig
     * still point at the old instance.
     */
    public static void setCurConfig(ServiceAppConfig curConfig) {
        ServiceAppConfig.curConfig = curConfig;
    }
}
