/*
 * Wraps the Wi-Fi database's remind-info and remind-config DAOs behind one shared instance,
 * forwarding each call and returning the DAO's result unchanged. Lookups and deletes of remind
 * info by id also pass the current account's puid, which is read from the account manager on every
 * call, while config calls use only the given user id.
 */
package app.attendance.stats;

import android.content.Context;

import com.elnoren.mobile.wifi.bean.RemindConfig;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.datarepository.WiFiDataBase;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class RemindManager {
    /**
     * Nothing here resets this field, so the database and account manager fetched on the first
     * call stay in use for the life of the process.
     */
    public static volatile RemindManager instance;
    public WiFiDataBase wifiDataBase;
    public AccountManager accountManager;

    /**
     * Both helpers are fetched once here and kept, so later calls never look them up again.
     */
    public RemindManager(Context context) {
        wifiDataBase = WiFiDataBase.getInstance(context.getApplicationContext());
        accountManager = AccountManager.getInstance();
    }

    /**
     * Double-checked creation keyed on the application context, so no Activity is held. The field
     * is volatile so a fully built instance is seen, and the second null check inside the lock
     * stops two instances being made.
     */
    public static RemindManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RemindManager.class) {
                if (instance == null) instance = new RemindManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public int saveRemindInfo(RemindInfo remindInfo) {
        return wifiDataBase.remindInfoDao().update(remindInfo);
    }

    public RemindInfo findRemindInfo(long configKey) {
        // The puid is read at call time, so the same configKey can give a different row, or none,
        // after the current account changes.
        return wifiDataBase.remindInfoDao().findById(configKey, accountManager.getCurrentAccount().getPuid());
    }

    public RemindConfig getRemindConfig(long userId) {
        return wifiDataBase.remindConfigDao().findById(userId);
    }

    public RemindInfo loadRemindInfo(long userId) {
        return wifiDataBase.remindConfigDao().findRemindInfo(userId, accountManager.getCurrentAccount().getPuid());
    }

    public int saveRemindConfig(RemindConfig remindConfig) {
        return wifiDataBase.remindConfigDao().update(remindConfig);
    }

    public int deleteRemindConfig(long userId) {
        return wifiDataBase.remindConfigDao().deleteById(userId);
    }

    /**
     * Unlike the lookups above, the puid comes from the caller rather than from the current
     * account.
     */
    public List<RemindInfo> getRemindInfoList(String puid) {
        return wifiDataBase.remindInfoDao().findByPuid(puid);
    }

    public long insertRemindInfo(RemindInfo remindInfo) {
        return wifiDataBase.remindInfoDao().insert(remindInfo);
    }

    public int deleteRemindInfo(long id) {
        // The current account's puid is passed along with the id, so this delete is narrowed to
        // that account.
        return wifiDataBase.remindInfoDao().deleteById(id, accountManager.getCurrentAccount().getPuid());
    }

    public long insertRemindConfig(RemindConfig remindConfig) {
        return wifiDataBase.remindConfigDao().insert(remindConfig);
    }
}
