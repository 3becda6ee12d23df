/*
 * Holds one user's profile as thirty public mutable fields: identity and contact strings,
 * per-field hidden flags, activity counters, a rights value, an invite code with expiry and
 * display flags. It is Parcelable so Android can copy it across component boundaries. Getters and
 * setters only read or assign a field, and none of them validates or derives anything.
 * writeToParcel writes all thirty fields in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that identical order; keeping those two sequences paired is
 * the class's one real invariant.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserForwordInfo implements Parcelable {

    /**
     * Identity and contact data are strings that may stay null; writeString and readString carry a
     * null through a Parcel as null.
     */
    public String uid;
    public String dept;
    public String email;
    public String name;
    public String nick;
    public String phone;
    public String pic;
    public String schoolname;
    public int sex;
    public int topicCount;
    /**
     * Counters are plain ints with no bound check, so a setter stores a negative value as given.
     */
    public int replyCount;

    /**
     * The five hidden fields are int flags, not booleans, and travel through writeInt and readInt;
     * nothing in this class interprets their values.
     */
    public int hiddenDept;
    public int hiddenEmail;
    public int hiddenName;
    public int hiddenPhone;
    public int hiddenSchoolName;
    /**
     * fid is a String here, unlike the int fid in Region, so it travels through writeString and
     * readString.
     */
    public String fid;

    public int openedNoteCount;
    public int subScribeCount;

    /**
     * rights and expireTime are longs and need writeLong and readLong; reading either with readInt
     * would consume only part of its bytes and shift every later field.
     */
    public long rights;
    public int myFriendCount;
    public int myReplyCount;
    public int mySpecialsSubCount;
    /**
     * The only float field, written with writeFloat, so it must be read back with readFloat.
     */
    public float myStarCount;

    public String puid;
    public int mySpecialCount;
    public int isShield;

    /**
     * inviteCode is a nullable string stored beside expireTime; nothing in this class compares
     * expireTime with the clock.
     */
    public String inviteCode;
    public long expireTime;
    public int showQrcode;

    /**
     * Leaves strings null and numbers zero, so a freshly built object parcels as thirty null or
     * zero values.
     */
    public UserForwordInfo() {

    }


    public String getDept() {
        return dept;
    }

    public String getEmail() {
        return email;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getFid() {
        return fid;
    }

    public int getHiddenDept() {
        return hiddenDept;
    }

    public int getHiddenEmail() {
        return hiddenEmail;
    }

    public int getHiddenName() {
        return hiddenName;
    }

    public int getHiddenPhone() {
        return hiddenPhone;
    }

    public int getHiddenSchoolName() {
        return hiddenSchoolName;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getIsShield() {
        return isShield;
    }

    public int getMyFriendCount() {
        return myFriendCount;
    }

    public int getMyReplyCount() {
        return myReplyCount;
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public float getMyStarCount() {
        return myStarCount;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public int getOpenedNoteCount() {
        return openedNoteCount;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    public String getPuid() {
        return puid;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getRights() {
        return rights;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public int getSex() {
        return sex;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public int getSubScribeCount() {
        return subScribeCount;
    }



    public int getTopicCount() {
        return topicCount;
    }

    public String getUid() {
        return uid;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setHiddenDept(int hiddenDept) {
        this.hiddenDept = hiddenDept;
    }

    public void setHiddenEmail(int hiddenEmail) {
        this.hiddenEmail = hiddenEmail;
    }

    public void setHiddenName(int hiddenName) {
        this.hiddenName = hiddenName;
    }

    public void setHiddenPhone(int hiddenPhone) {
        this.hiddenPhone = hiddenPhone;
    }

    public void setHiddenSchoolName(int hiddenSchoolName) {
        this.hiddenSchoolName = hiddenSchoolName;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }



    public void setMyFriendCount(int myFriendCount) {
        this.myFriendCount = myFriendCount;
    }

    public void setMyReplyCount(int myReplyCount) {
        this.myReplyCount = myReplyCount;
    }

    public void setMySpecialCount(int mySpecialCount) {
        this.mySpecialCount = mySpecialCount;
    }

    public void setMySpecialsSubCount(int mySpecialsSubCount) {
        this.mySpecialsSubCount = mySpecialsSubCount;
    }

    public void setMyStarCount(float myStarCount) {
        this.myStarCount = myStarCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOpenedNoteCount(int openedNoteCount) {
        this.openedNoteCount = openedNoteCount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setRights(long rights) {
        this.rights = rights;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public void setSubScribeCount(int subScribeCount) {
        this.subScribeCount = subScribeCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The thirty writes follow declaration order. To add a field, append one write here and
        // one matching read at the same position in the Parcel constructor. Inserting a writeInt
        // after uid without the matching read, for example, would make dept and every field after
        // it read the wrong bytes.
        dest.writeString(uid);
        dest.writeString(dept);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(phone);
        dest.writeString(pic);
        dest.writeString(schoolname);
        dest.writeInt(sex);
        dest.writeInt(topicCount);
        dest.writeInt(replyCount);
        dest.writeInt(hiddenDept);
        dest.writeInt(hiddenEmail);
        dest.writeInt(hiddenName);
        dest.writeInt(hiddenPhone);
        dest.writeInt(hiddenSchoolName);
        dest.writeString(fid);
        dest.writeInt(openedNoteCount);
        dest.writeInt(subScribeCount);
        dest.writeLong(rights);
        dest.writeInt(myFriendCount);
        dest.writeInt(myReplyCount);
        dest.writeInt(mySpecialsSubCount);
        dest.writeFloat(myStarCount);
        dest.writeString(puid);
        dest.writeInt(mySpecialCount);
        dest.writeInt(isShield);
        dest.writeString(inviteCode);
        dest.writeLong(expireTime);
        dest.writeInt(showQrcode);
    }

    /**
     * Android requires this field by name; createFromParcel delegates to the Parcel constructor,
     * and newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<UserForwordInfo> CREATOR
            = new Parcelable.Creator<UserForwordInfo>() {
        public UserForwordInfo createFromParcel(Parcel in) {
            return new UserForwordInfo(in);
        }

        public UserForwordInfo[] newArray(int size) {
            return new UserForwordInfo[size];
        }
    };

    /**
     * Each read matches the write at the same position in writeToParcel, including readLong for
     * rights and expireTime and readFloat for myStarCount.
     */
    public UserForwordInfo(Parcel in) {
        this.uid = in.readString();
        this.dept = in.readString();
        this.email = in.readString();
        this.name = in.readString();
        this.nick = in.readString();
        this.phone = in.readString();
        this.pic = in.readString();
        this.schoolname = in.readString();
        this.sex = in.readInt();
        this.topicCount = in.readInt();
        this.replyCount = in.readInt();
        this.hiddenDept = in.readInt();
        this.hiddenEmail = in.readInt();
        this.hiddenName = in.readInt();
        this.hiddenPhone = in.readInt();
        this.hiddenSchoolName = in.readInt();
        this.fid = in.readString();
        this.openedNoteCount = in.readInt();
        this.subScribeCount = in.readInt();
        this.rights = in.readLong();
        this.myFriendCount = in.readInt();
        this.myReplyCount = in.readInt();
        this.mySpecialsSubCount = in.readInt();
        this.myStarCount = in.readFloat();
        this.puid = in.readString();
        this.mySpecialCount = in.readInt();
        this.isShield = in.readInt();
        this.inviteCode = in.readString();
        this.expireTime = in.readLong();
        this.showQrcode = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }


}
