/*
 * Holds one calling-code entry as plain fields and carries it between Android components as a
 * Parcelable. writeToParcel writes the six strings in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must always change
 * together. The four-argument constructor leaves pinyin and indicator null until their setters
 * fill them.
 */
package com.elnoren.mobile.study.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country's calling code with its English and Chinese names and the pinyin (and pinyin
 * initials) of the Chinese name. A row of the picker without a code is the header of the letter
 * in indicator.
 */
public class NationalCode implements Parcelable {
    private String code;
    private String en;
    private String zh;
    private String initials;
    private String pinyin;
    private String indicator;

    public NationalCode() {
    }

    /**
     * Sets only four fields, so pinyin and indicator stay null. Parcel writes and reads a null
     * string as null, so an entry built here still round-trips unchanged.
     */
    public NationalCode(String code, String en, String zh, String initials) {
        this.code = code;
        this.en = en;
        this.zh = zh;
        this.initials = initials;
    }

    /**
     * Reads by position, with no field names: the order code, en, zh, initials, pinyin, indicator
     * must match writeToParcel, or values silently land in the wrong fields.
     */
    protected NationalCode(Parcel in) {
        code = in.readString();
        en = in.readString();
        zh = in.readString();
        initials = in.readString();
        pinyin = in.readString();
        indicator = in.readString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(en);
        dest.writeString(zh);
        dest.writeString(initials);
        dest.writeString(pinyin);
        dest.writeString(indicator);
    }

    /**
     * Android finds this static field by name when rebuilding instances; newArray only allocates,
     * and every slot starts null.
     */
    public static final Creator<NationalCode> CREATOR = new Creator<NationalCode>() {
        @Override
        public NationalCode createFromParcel(Parcel in) {
            return new NationalCode(in);
        }

        @Override
        public NationalCode[] newArray(int size) {
            return new NationalCode[size];
        }
    };
}
