/*
 * Stores the device's sign-in history as one JSON list in preferences. saveLoginRecord reads the
 * list, removes older records of the same account, puts the new record first, trims the list and
 * writes it back. getVisibleLoginRecords reads through getLoginRecords and leaves out hidden
 * records.
 */
package app.login.account;

import android.content.Context;

import com.elnoren.mobile.study.account.AccountRecord;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import json.gson.GsonProvider;

/**
 * The account names that signed in on this device, newest first (preferences, JSON).
 */
public class AccountRecordStore {

    public static final String PREFS = "login_records";
    public static final String KEY = "records";
    /**
     * A save that grows the list past 10 drops the oldest entries from its tail.
     */
    public static final int MAX_RECORDS = 10;

    public static synchronized List<AccountRecord> getLoginRecords(Context context) {
        String json = SharedPrefs.getString2(context, PREFS, KEY, null);
        List<AccountRecord> records = null;
        // A missing, blank or unparsable value gives an empty list, so callers never receive null.
        if (CommonUtils2.isNotBlank(json)) {
            try {
                records = GsonProvider.fromJson(json, new TypeToken<List<AccountRecord>>() {
                }.getType());
            } catch (Throwable ignored) {
            }
        }
        return records != null ? records : new ArrayList<AccountRecord>();
    }

    /** The records offered on the login screens (not hidden), newest first. */
    public static List<AccountRecord> getVisibleLoginRecords(Context context) {
        List<AccountRecord> visible = new ArrayList<>();
        // This method is not synchronized itself, but the read it makes goes through the
        // synchronized getLoginRecords.
        for (AccountRecord record : getLoginRecords(context)) {
            if (!record.isHidden()) {
                visible.add(record);
            }
        }
        return visible;
    }

    /** Puts the record first; an older record of the same account is replaced. */
    public static synchronized void saveLoginRecord(Context context, AccountRecord record) {
        // Records with a null or blank account are ignored and never stored.
        if (record == null || CommonUtils2.isBlank(record.getAccount())) {
            return;
        }
        List<AccountRecord> records = getLoginRecords(context);
        // Removes every stored record whose account matches exactly, case-sensitively, so each
        // account appears only once.
        for (Iterator<AccountRecord> it = records.iterator(); it.hasNext(); ) {
            if (record.getAccount().equals(it.next().getAccount())) {
                it.remove();
            }
        }
        // A record that already has a time keeps it; only a time of 0 is stamped with the current
        // time.
        if (record.getTime() == 0) {
            record.setTime(System.currentTimeMillis());
        }
        records.add(0, record);
        // With 10 stored records and a new account, the list holds 11 and the last one, the
        // oldest, is removed.
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        SharedPrefs.putString(context, PREFS, KEY, GsonProvider.toJson(records));
    }
}
