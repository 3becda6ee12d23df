/*
 * Holds one notice recipient or sender entry, with a name, person id, chat room, unit, department
 * and class ids, a numeric kind and an avatar, and moves it through Android parcels. Writing and
 * both read paths (the Parcel constructor used by CREATOR, and readFromParcel, which refills an
 * existing instance) share one fixed order: name, puid, circleId, deptId, clazzId, type, pic,
 * chatId. chatId is declared third but travels last, so a new field must go into the same slot in
 * all three methods.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticePersonnelInfo implements Parcelable {

    public String name;           //这个人的姓名
    public String puid;            //人ID
    public String chatId;      //单聊room ID
    public String circleId;    // 单位ID
    public String deptId;      //部门ID
    public String clazzId;     //班级ID
    public int type;               //参数类型, 0:未知信息, 1.人, 2.群, 3.部门, 4.聊天,5.课程
    public String pic;             //联系人头像

    /**
     * Reads the fields in writeToParcel's order, not in declaration order; reading chatId third
     * would assign each later string to the wrong field.
     */
    public NoticePersonnelInfo(Parcel in) {
        name = in.readString();
        puid = in.readString();
        circleId = in.readString();
        deptId = in.readString();
        clazzId = in.readString();
        type = in.readInt();
        pic = in.readString();
        chatId = in.readString();
    }

    public static final Creator<NoticePersonnelInfo> CREATOR = new Creator<NoticePersonnelInfo>() {
        @Override
        public NoticePersonnelInfo createFromParcel(Parcel in) {
            return new NoticePersonnelInfo(in);
        }

        @Override
        public NoticePersonnelInfo[] newArray(int size) {
            return new NoticePersonnelInfo[size];
        }
    };

    public String getChatId() {
        return chatId;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public int getType() {
        return type;
    }

    /**
     * Overwrites every field of this existing instance, using the same order as the Parcel
     * constructor, so the two readers and writeToParcel must be kept in step.
     */
    public void readFromParcel(Parcel source) {
        name = source.readString();
        puid = source.readString();
        circleId = source.readString();
        deptId = source.readString();
        clazzId = source.readString();
        type = source.readInt();
        pic = source.readString();
        chatId = source.readString();
    }

    /**
     * Leaves all strings null and type 0, which the type field's comment lists as unknown
     * information.
     */
    public NoticePersonnelInfo() {
    }


    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }


    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * type goes in as an int in the sixth slot, and both readers call readInt exactly there;
     * moving it would shift pic and chatId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(puid);
        dest.writeString(circleId);
        dest.writeString(deptId);
        dest.writeString(clazzId);
        dest.writeInt(type);
        dest.writeString(pic);
        dest.writeString(chatId);
    }
}
