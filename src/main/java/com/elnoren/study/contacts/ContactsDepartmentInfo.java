/*
 * Holds one department's fields and carries them between Android components through a Parcel. The
 * Parcel constructor reads the fields in exactly the order and types that writeToParcel writes
 * them. deptConfig is held as a parsed Gson JsonObject but crosses the parcel as its JSON text,
 * which setDeptConfigJson parses back. Two setUsercount overloads exist, and the Integer one maps
 * null to 0.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A department of a unit in the contacts, as the server and the contacts database give it.
 */
public class ContactsDepartmentInfo implements Parcelable {
    private String id;
    private String name;
    private String pid;
    private String fid;
    private String unit;
    private int level;
    private int type;
    private int custom;
    private int creatorid;
    private int usercount;
    private int open;
    private String fullpinyin;
    private String simplepinyin;
    private String ppath;
    private boolean canDel;
    /**
     * No plain setter exists, so this is filled only through setDeptConfigJson and is either null
     * or a JSON object.
     */
    private JsonObject deptConfig;

    public ContactsDepartmentInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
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

    public String getPpath() {
        return ppath;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public JsonObject getDeptConfig() {
        return deptConfig;
    }

    /**
     * Java overload resolution sends an int argument to setUsercount(int) and an Integer to this
     * one; a null Integer is stored as 0 instead of throwing on unboxing.
     */
    public void setUsercount(Integer usercount) {
        this.usercount = usercount == null ? 0 : usercount;
    }

    /** Sets the department's configuration from its JSON (as stored); bad JSON leaves none. */
    public void setDeptConfigJson(String json) {
        // Null input gives null without parsing. Malformed text throws during parsing, and valid
        // JSON that is not an object (for example "[1]") throws in getAsJsonObject. Both are
        // caught and leave null.
        try {
            deptConfig = json == null ? null : new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {
            deptConfig = null;
        }
    }

    /**
     * Reads the values in the same order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read onto the wrong value.
     */
    protected ContactsDepartmentInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        pid = in.readString();
        fid = in.readString();
        unit = in.readString();
        level = in.readInt();
        type = in.readInt();
        custom = in.readInt();
        creatorid = in.readInt();
        usercount = in.readInt();
        open = in.readInt();
        fullpinyin = in.readString();
        simplepinyin = in.readString();
        ppath = in.readString();
        // The boolean travels as one byte (1 or 0); any non-zero byte reads back as true.
        canDel = in.readByte() != 0;
        // The config arrives as JSON text and is parsed again here; a null string restores a null
        // config.
        setDeptConfigJson(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pid);
        dest.writeString(fid);
        dest.writeString(unit);
        dest.writeInt(level);
        dest.writeInt(type);
        dest.writeInt(custom);
        dest.writeInt(creatorid);
        dest.writeInt(usercount);
        dest.writeInt(open);
        dest.writeString(fullpinyin);
        dest.writeString(simplepinyin);
        dest.writeString(ppath);
        dest.writeByte((byte) (canDel ? 1 : 0));
        // A null config is written as a null string, and any other config as its compact JSON
        // text, which setDeptConfigJson parses back into an equal object.
        dest.writeString(deptConfig == null ? null : deptConfig.toString());
    }

    /**
     * Android finds this public static CREATOR to rebuild instances; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<ContactsDepartmentInfo> CREATOR = new Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel in) {
            return new ContactsDepartmentInfo(in);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };
}
