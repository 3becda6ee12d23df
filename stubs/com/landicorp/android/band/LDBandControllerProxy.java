/*
 * Stand-in for the Landi (Lakala) smart-band SDK (com.landicorp), which no registry serves: the band is
 * a Bluetooth device that is not available here. This is a plain stand-in that lets the app's band code
 * run: no band is ever found or connected, and values the app sets are kept and read back.
 */
package com.landicorp.android.band;

import android.content.Context;

import com.landicorp.android.band.bean.LDAlarmClockRecord;
import com.landicorp.android.band.bean.LDDeviceInfo;
import com.landicorp.android.band.bean.LDDisplayOptionSwitch;
import com.landicorp.android.band.bean.LDHeartRateRecord;
import com.landicorp.android.band.bean.LDPersonalInfo;
import com.landicorp.android.band.bean.LDReminderSwitch;
import com.landicorp.android.band.bean.LDSimpleSportData;
import com.landicorp.android.band.bean.LDSleepDayEnum;
import com.landicorp.android.band.bean.LDSleepRecord;
import com.landicorp.android.band.bean.LDSportDayEnum;
import com.landicorp.android.band.bean.LDSportRecord;
import com.landicorp.android.band.interfaces.BandBtStateListener;
import com.landicorp.android.band.interfaces.LDUpdateFirmwareListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class LDBandControllerProxy {

    private final Map<LDAlarmClockRecord.LDAlarmIdEnum, LDAlarmClockRecord> alarms =
            new EnumMap<>(LDAlarmClockRecord.LDAlarmIdEnum.class);
    private LDPersonalInfo personalInfo;
    private LDDisplayOptionSwitch displayOptionSwitch;
    private LDReminderSwitch reminderSwitch;
    private int sportGoals;
    private Date sysTime;

    public LDBandControllerProxy(Context context) {
    }

    /** There is no band to connect to: the listener is told that connecting failed. */
    public void connectBand(String address, BandBtStateListener listener) {
        if (listener != null) {
            listener.onConnectBandFail();
        }
    }

    public boolean isDeviceConnect() {
        return false;
    }

    public void disconnectBand() {
    }

    public boolean bindBand() {
        return false;
    }

    public void cancelCommand() {
    }

    public void findBand() {
    }

    /**
     * Only the values kept in this object are cleared, and the time set by setSysTime stays.
     */
    public void restoreFactorySettings() {
        alarms.clear();
        personalInfo = null;
        displayOptionSwitch = null;
        reminderSwitch = null;
        sportGoals = 0;
    }

    public void setPersonalInfo(LDPersonalInfo info) {
        this.personalInfo = info;
    }

    public LDPersonalInfo getPersonalInfo() {
        return personalInfo;
    }

    public LDDeviceInfo getDeviceInfo() {
        return null;
    }

    public int getBattery() {
        return 0;
    }

    public boolean startRealTimeHeartRate() {
        return false;
    }

    public boolean stopRealTimeHeartRate() {
        return false;
    }

    public int getHeartRate() {
        return 0;
    }

    /**
     * Reports success although nothing is cleared; the local heart-rate list is always empty here.
     */
    public boolean clearHeartRateRecord() {
        return true;
    }

    public List<LDHeartRateRecord> getLocalHeartRateRecord() {
        return new ArrayList<>();
    }

    public void setAlarmClock(LDAlarmClockRecord.LDAlarmIdEnum id, LDAlarmClockRecord record) {
        if (id != null) {
            alarms.put(id, record);
        }
    }

    public LDAlarmClockRecord getAlarmClock(LDAlarmClockRecord.LDAlarmIdEnum id) {
        return id == null ? null : alarms.get(id);
    }

    public LDDisplayOptionSwitch getDisplayOptionSwitch() {
        return displayOptionSwitch;
    }

    public void setDisplayOptionSwitch(LDDisplayOptionSwitch optionSwitch) {
        this.displayOptionSwitch = optionSwitch;
    }

    public LDReminderSwitch getRemind() {
        return reminderSwitch;
    }

    public void setRemind(LDReminderSwitch reminderSwitch) {
        this.reminderSwitch = reminderSwitch;
    }

    /** No band to update: the listener is told the update failed. */
    public void updateFirmware(String address, String firmwarePath, LDUpdateFirmwareListener listener) {
        if (listener != null) {
            listener.updateError(-1);
        }
    }

    /**
     * The time is only stored; no band clock is set and no getter reads it back.
     */
    public void setSysTime(Date date) {
        this.sysTime = date;
    }

    public void setSportGoals(int goals) {
        this.sportGoals = goals;
    }

    public int getSportGoals() {
        return sportGoals;
    }

    public LDSleepRecord getSleepRecord(LDSleepDayEnum day) {
        return null;
    }

    public LDSportRecord getSportRecord(LDSportDayEnum day) {
        return null;
    }

    public LDSimpleSportData getSimpleSportData() {
        return null;
    }

    public List<LDSleepDayEnum> getEffectiveSleepTagIndexs() {
        return new ArrayList<>();
    }

    public List<LDSportDayEnum> getEffectiveSportTagIndexs() {
        return new ArrayList<>();
    }

    public void delSportRecord(List<LDSportDayEnum> days) {
    }

    public void delSleepRecord(List<LDSleepDayEnum> days) {
    }
}
