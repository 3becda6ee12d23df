/*
 * Holds location, Wi-Fi identity, sequence and duty values and several flags as a mutable bean
 * that Android components can pass to each other as a Parcelable. Callers fill it through setters
 * or the public fields, and setHasAttendanceRules is the only setter that also changes another
 * field. writeToParcel and the Parcel constructor must stay in lockstep, because a Parcel carries
 * no field names and values are read back only by position.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickPunchParams implements Parcelable{
    /**
     * This field has no getter, and assigning it directly leaves automic unchanged.
     */
    public boolean hasAttendanceRules;
    public boolean punchCard;
    public int seq;
    public int automic;
    public int duty;
    public String latLng;
    public String wifiMac;
    public boolean welvaTix;
    public String address;
    public String wifiName;

    public QuickPunchParams() {
    }

    public String getAddress() {
        return address;
    }

    public int getAutomic() {
        return automic;
    }

    public int getDuty() {
        return duty;
    }

    public String getLatLng() {
        return latLng;
    }

    public int getSeq() {
        return seq;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public boolean isPunchCard() {
        return punchCard;
    }

    public boolean isWelvaTix() {
        return welvaTix;
    }




    public void setAddress(String address) {
        this.address = address;
    }

    public void setAutomic(int automic) {
        this.automic = automic;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public void setHasAttendanceRules(boolean hasAttendanceRules) {
        this.hasAttendanceRules = hasAttendanceRules;
        // Ties automic to the flag: true stores 0 and false stores 1, and a later setAutomic call
        // replaces that value.
        setAutomic(hasAttendanceRules ? 0 : 1);
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public void setPunchCard(boolean punchCard) {
        this.punchCard = punchCard;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWelvaTix(boolean welvaTix) {
        this.welvaTix = welvaTix;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, and the constructor reads any nonzero byte
        // as true. This write order differs from the field declaration order, with duty and
        // automic last, and it is exactly the order the constructor reads.
        dest.writeByte(this.hasAttendanceRules ? (byte) 1 : (byte) 0);
        dest.writeByte(this.punchCard ? (byte) 1 : (byte) 0);
        dest.writeInt(this.seq);
        dest.writeString(this.latLng);
        dest.writeString(this.wifiMac);
        dest.writeByte(this.welvaTix ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        dest.writeString(this.wifiName);
        dest.writeInt(this.duty);
        dest.writeInt(this.automic);
    }

    /**
     * Changing a field in one method but not the other shifts every later read onto the wrong
     * value.
     */
    public QuickPunchParams(Parcel in) {
        this.hasAttendanceRules = in.readByte() != 0;
        this.punchCard = in.readByte() != 0;
        this.seq = in.readInt();
        this.latLng = in.readString();
        this.wifiMac = in.readString();
        this.welvaTix = in.readByte() != 0;
        this.address = in.readString();
        this.wifiName = in.readString();
        this.duty = in.readInt();
        this.automic = in.readInt();
    }

    /**
     * The framework uses this to rebuild instances from a Parcel, and newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<QuickPunchParams> CREATOR = new Parcelable.Creator<QuickPunchParams>() {
        @Override
        public QuickPunchParams createFromParcel(Parcel source) {
            return new QuickPunchParams(source);
        }

        @Override
        public QuickPunchParams[] newArray(int size) {
            return new QuickPunchParams[size];
        }
    };
}
