/*
 * Carries a red packet configuration through a Parcel: integer amounts and count, their display
 * strings, a prize flag, a permission value and a payment method. It has no logic beyond getters
 * and setters; the one rule is that writeToParcel and the Parcel constructor keep the same field
 * order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RedPacketCfg implements Parcelable {
    public int fee;
    public int prizeFee;
    public int size;
    public String formartFee;  //格式化后的红包金额
    public String formartPrizeFee;  //格式化后的奖励金金额
    public int showPrize;  //是否显示奖励金
    public int permission;
    public String payMent; //支付方式

    /**
     * Lets the system rebuild instances from a Parcel and allocate typed arrays when a list of
     * configs is unparceled.
     */
    public static final Creator<RedPacketCfg> CREATOR = new Creator<RedPacketCfg>() {
        @Override
        public RedPacketCfg createFromParcel(Parcel source) {
            return new RedPacketCfg(source);
        }

        @Override
        public RedPacketCfg[] newArray(int size) {
            return new RedPacketCfg[size];
        }
    };

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public String getFormartFee() {
        return formartFee;
    }

    public void setFormartFee(String formartFee) {
        this.formartFee = formartFee;
    }

    public String getFormartPrizeFee() {
        return formartPrizeFee;
    }

    public void setFormartPrizeFee(String formartPrizeFee) {
        this.formartPrizeFee = formartPrizeFee;
    }

    public String getPayMent() {
        return payMent;
    }

    public void setPayMent(String payMent) {
        this.payMent = payMent;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getPrizeFee() {
        return prizeFee;
    }

    public void setPrizeFee(int prizeFee) {
        this.prizeFee = prizeFee;
    }

    public int getShowPrize() {
        return showPrize;
    }

    public void setShowPrize(int showPrize) {
        this.showPrize = showPrize;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fee);
        dest.writeInt(this.size);
        dest.writeString(this.formartFee);
        dest.writeString(this.formartPrizeFee);
        dest.writeInt(this.showPrize);
        dest.writeInt(this.prizeFee);
        dest.writeInt(this.permission);
        dest.writeString(this.payMent);
    }

    public RedPacketCfg() {
    }

    /**
     * Reads back in the write order; a mismatch would, for example, put the size value into fee.
     */
    public RedPacketCfg(Parcel in) {
        this.fee = in.readInt();
        this.size = in.readInt();
        this.formartFee = in.readString();
        this.formartPrizeFee = in.readString();
        this.showPrize = in.readInt();
        this.prizeFee = in.readInt();
        this.permission = in.readInt();
        this.payMent = in.readString();
    }
}
