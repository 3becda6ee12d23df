/*
 * Holds the signed-in user's profile as plain fields with getters and setters, together with
 * nested unit settings, bound logins and control settings. Parcelable is built on GsonProvider:
 * writeToParcel flattens the whole object, nested objects included, into one JSON string, and
 * CREATOR parses that same string back. The two must therefore stay paired, and any field the JSON
 * mapping can handle travels with no extra parcel code. Nothing here checks or defaults a value:
 * unset strings and objects stay null and unset ints stay 0.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import json.gson.GsonProvider;

import java.util.List;

/**
 * The signed-in user as the passport returns it and the app stores it (JSON). It goes into
 * intents and bundles as its JSON.
 */
public class Account implements Parcelable {
    /**
     * A String id, like puid; toUserInfo in ContactPersonInfo copies both across unchanged.
     */
    private String uid;
    private String puid;
    private String name;
    private String nick;
    private String uname;
    /**
     * Like every int field here, it stays 0 when never set, so 0 also stands for a missing value.
     */
    private int sex;
    private String fid;
    private String dxfid;
    private int inputfid;
    private int maintype;
    private int rights;
    private String pic;
    private String url;
    private String phone;
    private String email;
    private String schoolname;
    private int boundaccount;
    private String roleid;
    private String invitecode;
    private String dept;
    private int type;
    private int copyRight;
    private int rosterrights;
    /**
     * An int here, while CxOpac and CxMisavio keep their loginId as a String.
     */
    private int loginId;
    private int isCertify;
    /**
     * The list and the single unitConfigInfo below are kept side by side; nothing in this class
     * makes the single one a member of the list or keeps the two in step.
     */
    private List<UnitConfigInfo> unitConfigInfos;
    private UnitConfigInfo unitConfigInfo;
    private AccountInfo accountInfo;
    /**
     * Nested objects are parcelled only inside the JSON string, so Controlinfo, AccountInfo and
     * UnitConfigInfo need no Parcelable code of their own.
     */
    private Controlinfo controlinfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getDxfid() {
        return dxfid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public int getInputfid() {
        return inputfid;
    }

    public void setInputfid(int inputfid) {
        this.inputfid = inputfid;
    }

    public int getMaintype() {
        return maintype;
    }

    public void setMaintype(int maintype) {
        this.maintype = maintype;
    }

    public int getRights() {
        return rights;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getBoundaccount() {
        return boundaccount;
    }

    public void setBoundaccount(int boundaccount) {
        this.boundaccount = boundaccount;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public int getIsCertify() {
        return isCertify;
    }

    public void setIsCertify(int isCertify) {
        this.isCertify = isCertify;
    }

    public List<UnitConfigInfo> getUnitConfigInfos() {
        return unitConfigInfos;
    }

    public void setUnitConfigInfos(List<UnitConfigInfo> unitConfigInfos) {
        this.unitConfigInfos = unitConfigInfos;
    }

    public UnitConfigInfo getUnitConfigInfo() {
        return unitConfigInfo;
    }

    public void setUnitConfigInfo(UnitConfigInfo unitConfigInfo) {
        this.unitConfigInfo = unitConfigInfo;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public Controlinfo getControlinfo() {
        return controlinfo;
    }

    public void setControlinfo(Controlinfo controlinfo) {
        this.controlinfo = controlinfo;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(int copyRight) {
        this.copyRight = copyRight;
    }

    public int getRosterrights() {
        return rosterrights;
    }

    public void setRosterrights(int rosterrights) {
        this.rosterrights = rosterrights;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so there are no special contents to
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one string, and CREATOR reads exactly one. Writing anything before or
        // after it would need the same change on the reading side, or the reader would parse the
        // wrong data.
        dest.writeString(GsonProvider.toJson(this));
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            // Rebuilds a new Account from the single JSON string written by writeToParcel. The
            // result is a fresh object, not the sender's instance, so later changes on either side
            // are not shared.
            return GsonProvider.fromJson(source.readString(), Account.class);
        }

        @Override
        public Account[] newArray(int size) {
            // Returns an array of nulls of the requested size for the Parcel framework to fill.
            return new Account[size];
        }
    };
}
