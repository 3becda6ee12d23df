/*
 * Carries one region record as plain public fields: logo and link strings, a creation time,
 * creator id and name, and several int codes. Each field has a getter and setter that only read or
 * assign it. Android can pass the record between components as a Parcel: writeToParcel emits the
 * eleven fields in one fixed sequence, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same sequence, so the two lists must always change together.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {

    public String appLogo;
    public String appUrl;
    public long creationDate;
    public String creatorId;
    public String creatorName;
    public int fid;
    public int id;
    public int level;
    public String name;
    public int type;
    public int toolbarType;

    /**
     * Leaves every String null and every number zero, so callers fill fields through the setters
     * or directly.
     */
    public Region() {

    }


    public String getAppLogo() {
        return appLogo;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getFid() {
        return fid;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public int getType() {
        return type;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and type of each write must mirror the Parcel constructor, because a Parcel
        // holds no field names; writing creatorId before appUrl, for instance, would make the
        // reader put each value into the other field.
        dest.writeString(appLogo);
        dest.writeString(appUrl);
        dest.writeLong(creationDate);
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        dest.writeInt(fid);
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(toolbarType);

    }

    /**
     * Android looks up this public static field by name to rebuild Region objects and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<Region> CREATOR
            = new Parcelable.Creator<Region>() {
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    /**
     * Reads the values in exactly the order writeToParcel wrote them, using readLong for
     * creationDate because it was written with writeLong.
     */
    public Region(Parcel in) {
        this.appLogo = in.readString();
        this.appUrl = in.readString();
        this.creationDate = in.readLong();
        this.creatorId = in.readString();
        this.creatorName = in.readString();
        this.fid = in.readInt();
        this.id = in.readInt();
        this.level = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        this.toolbarType = in.readInt();

    }

    @Override
    public int describeContents() {
        // Zero reports that the parcel carries no special objects such as file descriptors.
        return 0;
    }
}
