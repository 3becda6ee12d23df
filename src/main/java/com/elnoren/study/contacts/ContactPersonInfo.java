/*
 * Describes one person of the contacts with plain fields and accessors, plus a few derived views.
 * getShowName picks the alias over the name, getHeadPinyin gives the letter that
 * ContactPersonGroup buckets by, and isSearchResult matches a keyword across six fields.
 * toUserInfo and fromPraiseUser convert to and from other types. Parcelable is written field by
 * field, so the Parcel constructor and writeToParcel must handle the same fields in the same order
 * with the same types. A new field has to go into both at the same position.
 */
package com.elnoren.study.contacts;

import com.elnoren.mobile.group.PraiseUser;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

/**
 * A person of the contacts (a friend, a unit member, a group member), as the server and the contacts database give it.
 */
public class ContactPersonInfo implements Parcelable {
    /**
     * An int id kept apart from the String uid and puid; nothing in this class ties them together.
     */
    private int id;
    private String uid;
    private String puid;
    private String fid;
    private String dxfid;
    private String ppfid;
    private String name;
    private String nick;
    /**
     * When not empty, it wins over name in getShowName. Setting it therefore changes the shown
     * name, the name tie-break in ContactPersonGroup's sort, and the name toUserInfo copies.
     */
    private String alias;
    private int cata;
    private String phone;
    private String email;
    /**
     * Drives getHeadPinyin, the group sort and search. A null or empty value puts the person in
     * the "#" bucket.
     */
    private String fullpinyin;
    private String simplepinyin;
    private String dept;
    private String deptID;
    /**
     * A String here, while Account keeps rights as an int.
     */
    private String rights;
    private String pic;
    private int type;
    private int sex;
    private int status;
    private String schoolname;
    private int topsign;
    private long insertTime;
    private long attentionTime;
    private String ppath;
    private int manager;
    private int gid;
    private int memberType;
    private int mute;
    private int showType;
    /**
     * Parcelled as one byte: 1 for true, 0 for false.
     */
    private boolean canDel;
    private int eachother;
    private long readerTime;
    private long lastReadTime;
    private String classId;
    private int resCount;
    private String showDesc;
    /**
     * Written with writeValue and read with readValue, so a null value is carried as well.
     */
    private UserFlowerData userFlowerData;
    /**
     * Has no setter in this class. Apart from the Parcel constructor, only code that sets fields
     * directly can fill it.
     */
    private String uname;

    /**
     * Leaves every field at its default; fromPraiseUser builds on it.
     */
    public ContactPersonInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getPpfid() {
        return ppfid;
    }

    public void setPpfid(String ppfid) {
        this.ppfid = ppfid;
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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getCata() {
        return cata;
    }

    public void setCata(int cata) {
        this.cata = cata;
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

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDeptID() {
        return deptID;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getAttentionTime() {
        return attentionTime;
    }

    public void setAttentionTime(long attentionTime) {
        this.attentionTime = attentionTime;
    }

    public String getPpath() {
        return ppath;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public int getEachother() {
        return eachother;
    }

    public void setEachother(int eachother) {
        this.eachother = eachother;
    }

    public long getReaderTime() {
        return readerTime;
    }

    public void setReaderTime(long readerTime) {
        this.readerTime = readerTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getResCount() {
        return resCount;
    }

    public void setResCount(int resCount) {
        this.resCount = resCount;
    }

    public String getShowDesc() {
        return showDesc;
    }

    public void setShowDesc(String showDesc) {
        this.showDesc = showDesc;
    }

    public UserFlowerData getUserFlowerData() {
        return userFlowerData;
    }

    public void setUserFlowerData(UserFlowerData userFlowerData) {
        this.userFlowerData = userFlowerData;
    }

    /** The alias when one is set, else the name. */
    public String getShowName() {
        // For example, alias "Mom" with name "Li Hua" gives "Mom". An empty or null alias gives
        // "Li Hua", which may itself be null.
        return TextUtils.isEmpty(alias) ? name : alias;
    }

    /**
     * The context is not used; the result is always that of getShowName().
     */
    public String getShowName(Context context) {
        return getShowName();
    }

    /** The upper-case first letter of the full pinyin, or "#" when it is no letter. */
    public String getHeadPinyin() {
        if (!TextUtils.isEmpty(fullpinyin)) {
            // Only the first character counts. For example, "zhangsan" becomes 'Z' and so "Z",
            // while "3d" or an empty value gives "#".
            char c = Character.toUpperCase(fullpinyin.charAt(0));
            // The range check rejects digits, symbols and any letter outside A to Z, so all such
            // people share the "#" group.
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    /** True when the name, alias, nick, pinyin or phone contains the keyword (case ignored). */
    public boolean isSearchResult(String keyword) {
        // A null or empty keyword matches nobody, so an empty search returns false for everyone
        // instead of listing them all.
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        // The keyword and each field are lower-cased with the default locale, then checked with a
        // plain substring test. For example, keyword "ZS" matches a simplepinyin of "zs", and
        // "138" matches any phone that contains those digits.
        String k = keyword.toLowerCase();
        // Fields are tried in this order and the first hit returns; null fields are skipped.
        // Email, dept, schoolname and uname are not searched.
        for (String s : new String[]{name, alias, nick, fullpinyin, simplepinyin, phone}) {
            if (s != null && s.toLowerCase().contains(k)) {
                return true;
            }
        }
        return false;
    }

    protected ContactPersonInfo(Parcel in) {
        // Reads in the exact order writeToParcel writes. If the order or a type differs, every
        // later read shifts and fields are filled with the wrong data.
        id = in.readInt();
        uid = in.readString();
        puid = in.readString();
        fid = in.readString();
        dxfid = in.readString();
        ppfid = in.readString();
        name = in.readString();
        nick = in.readString();
        alias = in.readString();
        cata = in.readInt();
        phone = in.readString();
        email = in.readString();
        fullpinyin = in.readString();
        simplepinyin = in.readString();
        dept = in.readString();
        deptID = in.readString();
        rights = in.readString();
        pic = in.readString();
        type = in.readInt();
        sex = in.readInt();
        status = in.readInt();
        schoolname = in.readString();
        topsign = in.readInt();
        insertTime = in.readLong();
        attentionTime = in.readLong();
        ppath = in.readString();
        manager = in.readInt();
        gid = in.readInt();
        memberType = in.readInt();
        mute = in.readInt();
        showType = in.readInt();
        // Turns the single canDel byte back into a boolean; any byte other than 0 counts as true.
        canDel = in.readByte() != 0;
        eachother = in.readInt();
        readerTime = in.readLong();
        lastReadTime = in.readLong();
        classId = in.readString();
        resCount = in.readInt();
        showDesc = in.readString();
        // Uses this class's class loader to resolve the value's class; it pairs with the
        // writeValue call in writeToParcel.
        userFlowerData = (UserFlowerData) in.readValue(getClass().getClassLoader());
        // Read last because it is written last.
        uname = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back, field for field.
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(fid);
        dest.writeString(dxfid);
        dest.writeString(ppfid);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(alias);
        dest.writeInt(cata);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(fullpinyin);
        dest.writeString(simplepinyin);
        dest.writeString(dept);
        dest.writeString(deptID);
        dest.writeString(rights);
        dest.writeString(pic);
        dest.writeInt(type);
        dest.writeInt(sex);
        dest.writeInt(status);
        dest.writeString(schoolname);
        dest.writeInt(topsign);
        dest.writeLong(insertTime);
        dest.writeLong(attentionTime);
        dest.writeString(ppath);
        dest.writeInt(manager);
        dest.writeInt(gid);
        dest.writeInt(memberType);
        dest.writeInt(mute);
        dest.writeInt(showType);
        dest.writeByte((byte) (canDel ? 1 : 0));
        dest.writeInt(eachother);
        dest.writeLong(readerTime);
        dest.writeLong(lastReadTime);
        dest.writeString(classId);
        dest.writeInt(resCount);
        dest.writeString(showDesc);
        // writeValue tags the type before the value, so a null userFlowerData is also written and
        // read back as null.
        dest.writeValue(userFlowerData);
        dest.writeString(uname);
    }

    /** The contact entry of a user who praised a note (uid, puid, name, photo). */
    public static ContactPersonInfo fromPraiseUser(PraiseUser user) {
        // Fills only uid, puid, name and picture; everything else stays null or 0. The result has
        // no pinyin, so getHeadPinyin gives "#".
        ContactPersonInfo info = new ContactPersonInfo();
        // String.valueOf turns the praise user's ids into the String form this class keeps.
        info.setUid(String.valueOf(user.getUid()));
        info.setPuid(String.valueOf(user.getPuid()));
        // The praise user's uname goes into name, not into uname. getShowName therefore shows it,
        // while getUname stays null.
        info.setName(user.getUname());
        info.setPic(user.getUphoto());
        return info;
    }

    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads in writeToParcel's order.
            return new ContactPersonInfo(in);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the Parcel framework to fill.
            return new ContactPersonInfo[size];
        }
    };

    /** The account name the person signs in with. */
    public String getUname() {
        return uname;
    }

    /** The person as an account (uid, puid, name, picture), for views that show accounts. */
    public Account toUserInfo() {
        // Copies only five fields; every other field of the Account stays null or 0.
        Account account = new Account();
        account.setUid(uid);
        account.setPuid(puid);
        // Takes the show name, so when an alias is set the Account's name is the alias, not the
        // person's own name.
        account.setName(getShowName());
        account.setUname(uname);
        account.setPic(pic);
        return account;
    }
}
