/*
 * Carries a Wi-Fi clock-in card as a Parcelable whose twelve fields are all strings. writeToParcel
 * writes them in declaration order, and the protected constructor, reached through CREATOR, reads
 * them back in the same order. Because every value is a string, the Parcel accepts any reordering
 * without error, so the two methods must be kept in step by hand.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi clock-in card shared as an attachment: who clocked in, when, in which department, and the check key.
 */
public class AttWifiCard implements Parcelable {
    private String title;
    private String subjectTitle;
    private String subjectContent;
    /**
     * clockinDate and datetime are kept as strings, so this class applies no date format or
     * parsing.
     */
    private String clockinDate;
    private String deptId;
    private String uid;
    private String user;
    /**
     * sign and md5key are held and parcelled as given; nothing here computes or checks them.
     */
    private String sign;
    private String md5key;
    private String iconUrl;
    private String url;
    private String datetime;

    public AttWifiCard() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    public String getSubjectContent() {
        return subjectContent;
    }

    public void setSubjectContent(String subjectContent) {
        this.subjectContent = subjectContent;
    }

    public String getClockinDate() {
        return clockinDate;
    }

    public void setClockinDate(String clockinDate) {
        this.clockinDate = clockinDate;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMd5key() {
        return md5key;
    }

    public void setMd5key(String md5key) {
        this.md5key = md5key;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Makes the same twelve reads that writeToParcel makes writes, position for position: title
     * first, datetime last.
     */
    protected AttWifiCard(Parcel in) {
        title = in.readString();
        subjectTitle = in.readString();
        subjectContent = in.readString();
        clockinDate = in.readString();
        deptId = in.readString();
        uid = in.readString();
        user = in.readString();
        // Example: if sign and md5key were read in swapped order here but written in declared
        // order, a card written with sign S and key K would come back with sign K and key S.
        sign = in.readString();
        md5key = in.readString();
        iconUrl = in.readString();
        url = in.readString();
        datetime = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means there are no file descriptors among the strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subjectTitle);
        dest.writeString(subjectContent);
        dest.writeString(clockinDate);
        dest.writeString(deptId);
        dest.writeString(uid);
        dest.writeString(user);
        dest.writeString(sign);
        dest.writeString(md5key);
        dest.writeString(iconUrl);
        dest.writeString(url);
        dest.writeString(datetime);
    }

    /**
     * The platform finds this field by the name CREATOR to rebuild cards, so it must stay public
     * static final.
     */
    public static final Creator<AttWifiCard> CREATOR = new Creator<AttWifiCard>() {
        @Override
        public AttWifiCard createFromParcel(Parcel in) {
            return new AttWifiCard(in);
        }

        @Override
        public AttWifiCard[] newArray(int size) {
            return new AttWifiCard[size];
        }
    };
}
