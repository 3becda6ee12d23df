package com.elnoren.mobile.torvilin;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.resource.flower.UserFlowerData;

import json.gson.GsonProvider;

/**
 * What a reward or red packet is attached to (sent to the server as JSON "attachs"): the source
 * type (stype, e.g. 3 a topic, 5 a notice, 6 a reply) and up to three levels of ids and names
 * (sid/name: the group, sid2/name2: the topic, sid3/name3: the reply), the app, a description and
 * logo, the attachment or live it belongs to, and who may open it (permission). It goes into
 * bundles as its JSON.
 */
public class TorviLinParam implements Parcelable {
    private String stype;
    private String sid;
    private String sid2;
    private String sid3;
    private String name;
    private String name2;
    private String name3;
    private String appid;
    private String discription;
    private String logo;
    private Attachment attachment;
    private LiveParams liveInfo;
    private Permission permission;

    public TorviLinParam() {
    }

    public String getStype() {
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid2() {
        return sid2;
    }

    public void setSid2(String sid2) {
        this.sid2 = sid2;
    }

    public String getSid3() {
        return sid3;
    }

    public void setSid3(String sid3) {
        this.sid3 = sid3;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public LiveParams getLiveInfo() {
        return liveInfo;
    }

    public void setLiveInfo(LiveParams liveInfo) {
        this.liveInfo = liveInfo;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonProvider.toJson(this));
    }

    public static final Creator<TorviLinParam> CREATOR = new Creator<TorviLinParam>() {
        @Override
        public TorviLinParam createFromParcel(Parcel source) {
            return GsonProvider.fromJson(source.readString(), TorviLinParam.class);
        }

        @Override
        public TorviLinParam[] newArray(int size) {
            return new TorviLinParam[size];
        }
    };

    /** Who may open the red packet: the flower figures a person needs. */
    public static class Permission {
        private UserFlowerData flower;

        public UserFlowerData getFlower() {
            return flower;
        }

        public void setFlower(UserFlowerData flower) {
            this.flower = flower;
        }
    }
}
