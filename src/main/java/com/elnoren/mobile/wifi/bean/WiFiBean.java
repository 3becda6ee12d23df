/*
 * Holds one Wi-Fi network entry, with its name and MAC, numeric id, uid, department id, two
 * timestamps and a select flag, and parcels it between Android components. The mac field is stored
 * exactly as set; the two MAC getters normalize a copy on read. getWifiMacAddress rewrites hyphen
 * separators as colons, and getWifiMacAddressString strips separators and lowercases.
 * writeToParcel and the Parcel constructor share one fixed order for the raw fields.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.net.http2.StringUtils3;

public class WiFiBean implements Parcelable {

    /**
     * The network name; it is exposed through getWifiName and setWifiName rather than accessors
     * named after this field.
     */
    public String wifi;
    public String mac;
    public int id;
    public String uid;
    public long insertTime;
    public long updateTime;
    public int deptId;
    /**
     * UI-side selection flag; it is parceled like the other fields, so a copy keeps its selection
     * state.
     */
    public boolean select;

    public WiFiBean() {
    }

    public int getDeptId() {
        return deptId;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public boolean getSelect() {
        return this.select;
    }

    public String getUid() {
        return uid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Swaps every hyphen for a colon without changing case, e.g. "AA-BB-CC-DD-EE-FF" becomes
     * "AA:BB:CC:DD:EE:FF". A colon-separated value, or one that StringUtils3.isEmpty reports
     * empty, is returned unchanged.
     */
    public String getWifiMacAddress() {
        if (!StringUtils3.isEmpty(mac) && mac.contains("-")) {
            return mac.replaceAll("-", ":");
        }
        return mac;
    }

    /**
     * Strips separators and lowercases, e.g. "AA-BB-CC-DD-EE-FF" and "AA:BB:CC:DD:EE:FF" both give
     * "aabbccddeeff". Hyphens are checked first, so a value holding both kinds keeps its colons. A
     * value with no separators is returned as is, without lowercasing.
     */
    public String getWifiMacAddressString() {

        if (!StringUtils3.isEmpty(mac) && mac.contains("-")) {
            return mac.replaceAll("-", "").toLowerCase();
        }

        if (!StringUtils3.isEmpty(mac) && mac.contains(":")) {
            return mac.replaceAll(":", "").toLowerCase();
        }

        return mac;
    }

    public String getWifiName() {
        return wifi;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Stores the MAC in the form given; no separator or case normalization happens on write.
     */
    public void setWifiMacAddress(String mac) {
        this.mac = mac;
    }

    public void setWifiName(String wifi) {
        this.wifi = wifi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw name and MAC, not the normalized forms, and must keep the order the
        // Parcel constructor reads in.
        dest.writeString(this.wifi);
        dest.writeString(this.mac);
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.deptId);
        // select goes out as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
    }

    public WiFiBean(Parcel in) {
        this.wifi = in.readString();
        this.mac = in.readString();
        this.id = in.readInt();
        this.uid = in.readString();
        this.insertTime = in.readLong();
        this.updateTime = in.readLong();
        this.deptId = in.readInt();
        this.select = in.readByte() != 0;
    }

    /**
     * Android locates this factory by the field name CREATOR; createFromParcel defers to the
     * Parcel constructor.
     */
    public static final Creator<WiFiBean> CREATOR = new Creator<WiFiBean>() {
        @Override
        public WiFiBean createFromParcel(Parcel source) {
            return new WiFiBean(source);
        }

        @Override
        public WiFiBean[] newArray(int size) {
            return new WiFiBean[size];
        }
    };
}
