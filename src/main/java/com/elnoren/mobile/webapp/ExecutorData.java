/*
 * Holds one band command and its arguments as read-only fields and moves them across a Parcel; Cmd
 * carries an instance as its data. The parcel constructor and writeToParcel must list the fields
 * in the same order with the same encodings. Ints and strings go directly, the download entry is
 * split into two strings, the band library objects go as Serializable, and the day list goes as a
 * string list. There are no setters, and the no-argument constructor leaves every field at its
 * default.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.bean.LDAlarmClockRecord;
import com.landicorp.android.band.bean.LDDisplayOptionSwitch;
import com.landicorp.android.band.bean.LDPersonalInfo;
import com.landicorp.android.band.bean.LDReminderSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * A smart-band command from a page (JSON): the command number and its arguments — band address and
 * name, scan time, firmware to download, alarm clock, reminder and display switches, personal info,
 * sport goals and the record days to read or delete.
 */
public class ExecutorData implements Parcelable {

    /** A file to download for the band (firmware): its name and address. */
    public static class DownloadDate {
        /**
         * Either field may be null. If both are null, the entry does not survive a parcel round
         * trip (see the parcel constructor).
         */
        public String name;
        public String url;
    }

    private int cmd;
    private String address;
    private String bindNameTag;
    /**
     * scanTime, sportGloas and day are plain ints, so an unset value is 0, not null.
     */
    private int scanTime;
    private DownloadDate downloadDate;
    private LDAlarmClockRecord.LDAlarmIdEnum ldAlarmIdEnum;
    private LDAlarmClockRecord ldAlarmClockRecord;
    private LDReminderSwitch ldReminderSwitch;
    private LDDisplayOptionSwitch displayOptionSwitch;
    private LDPersonalInfo ldPersonalInfo;
    private int sportGloas;
    private int day;
    private List<String> days;

    public ExecutorData() {
    }

    public int getCmd() {
        return cmd;
    }

    public String getAddress() {
        return address;
    }

    public String getBindNameTag() {
        return bindNameTag;
    }

    public int getScanTime() {
        return scanTime;
    }

    public DownloadDate getDownloadDate() {
        return downloadDate;
    }

    public LDAlarmClockRecord.LDAlarmIdEnum getLdAlarmIdEnum() {
        return ldAlarmIdEnum;
    }

    public LDAlarmClockRecord getLdAlarmClockRecord() {
        return ldAlarmClockRecord;
    }

    public LDReminderSwitch getLdReminderSwitch() {
        return ldReminderSwitch;
    }

    public LDDisplayOptionSwitch getDisplayOptionSwitch() {
        return displayOptionSwitch;
    }

    public LDPersonalInfo getLdPersonalInfo() {
        return ldPersonalInfo;
    }

    public int getSportGloas() {
        return sportGloas;
    }

    public int getDay() {
        return day;
    }

    public List<String> getDays() {
        return days;
    }

    protected ExecutorData(Parcel in) {
        cmd = in.readInt();
        address = in.readString();
        bindNameTag = in.readString();
        scanTime = in.readInt();
        // The download entry is rebuilt only if at least one string is non-null. An entry whose
        // fields are both null therefore comes back as null, and a null entry stays null.
        String name = in.readString();
        String url = in.readString();
        if (name != null || url != null) {
            downloadDate = new DownloadDate();
            downloadDate.name = name;
            downloadDate.url = url;
        }
        // The casts rely on each band library type being Serializable. A null written by
        // writeSerializable reads back as null.
        ldAlarmIdEnum = (LDAlarmClockRecord.LDAlarmIdEnum) in.readSerializable();
        ldAlarmClockRecord = (LDAlarmClockRecord) in.readSerializable();
        ldReminderSwitch = (LDReminderSwitch) in.readSerializable();
        displayOptionSwitch = (LDDisplayOptionSwitch) in.readSerializable();
        ldPersonalInfo = (LDPersonalInfo) in.readSerializable();
        sportGloas = in.readInt();
        day = in.readInt();
        // Never null after reading, because writeToParcel sends an empty list in place of null. A
        // null days list therefore comes back empty.
        days = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd);
        dest.writeString(address);
        dest.writeString(bindNameTag);
        dest.writeInt(scanTime);
        // Written as two strings instead of a nested object, matching the two readString calls on
        // the read side.
        dest.writeString(downloadDate == null ? null : downloadDate.name);
        dest.writeString(downloadDate == null ? null : downloadDate.url);
        dest.writeSerializable(ldAlarmIdEnum);
        dest.writeSerializable(ldAlarmClockRecord);
        dest.writeSerializable(ldReminderSwitch);
        dest.writeSerializable(displayOptionSwitch);
        dest.writeSerializable(ldPersonalInfo);
        dest.writeInt(sportGloas);
        dest.writeInt(day);
        // Null becomes an empty list here, so createStringArrayList on the read side always finds
        // a list.
        dest.writeStringList(days == null ? new ArrayList<String>() : days);
    }

    /**
     * Parcel and Bundle readers use this to rebuild instances through the protected parcel
     * constructor.
     */
    public static final Creator<ExecutorData> CREATOR = new Creator<ExecutorData>() {
        @Override
        public ExecutorData createFromParcel(Parcel in) {
            return new ExecutorData(in);
        }

        @Override
        public ExecutorData[] newArray(int size) {
            return new ExecutorData[size];
        }
    };
}
