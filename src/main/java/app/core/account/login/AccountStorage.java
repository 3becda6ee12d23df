package app.core.account.login;

import android.content.Context;

import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.MsInfo;

import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import json.gson.GsonProvider;

/**
 * Where the signed-in account lives between starts (private preferences): the account as JSON,
 * the puid that its last login confirmed, and the course-platform info per puid.
 */
public class AccountStorage {

    public static final String PREFS = "study_account";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PUID = "puid";
    public static final String KEY_MS_INFO = "msInfo_";

    /** The saved account, or null when there is none (or it can't be read). */
    public static Account getAccount(Context context) {
        String json = SharedPrefs.getString2(context, PREFS, KEY_ACCOUNT, null);
        if (CommonUtils2.isBlank(json)) {
            return null;
        }
        try {
            return GsonProvider.fromJson(json, Account.class);
        } catch (Throwable e) {
            return null;
        }
    }

    public static void saveAccount(Context context, String json) {
        SharedPrefs.putString(context, PREFS, KEY_ACCOUNT, json);
    }

    public static void clearAccount(Context context) {
        SharedPrefs.removeKey(context, PREFS, KEY_ACCOUNT);
    }

    /** The puid that the last completed login saved (the login token). */
    public static String getSavedPuid(Context context) {
        return SharedPrefs.getString2(context, PREFS, KEY_PUID, null);
    }

    public static void savePuid(Context context, String puid) {
        SharedPrefs.putString(context, PREFS, KEY_PUID, puid);
    }

    public static void clearLoginToken(Context context) {
        SharedPrefs.removeKey(context, PREFS, KEY_PUID);
    }

    /** The course-platform info of the account; an empty one when none is saved. */
    public static MsInfo getMsInfo(Context context, String puid) {
        String json = SharedPrefs.getString2(context, PREFS, KEY_MS_INFO + puid, null);
        MsInfo info = null;
        if (CommonUtils2.isNotBlank(json)) {
            try {
                info = GsonProvider.fromJson(json, MsInfo.class);
            } catch (Throwable ignored) {
            }
        }
        return info != null ? info : new MsInfo();
    }

    public static void saveMsInfo(Context context, String puid, String json) {
        SharedPrefs.putString(context, PREFS, KEY_MS_INFO + puid, json);
    }
}
