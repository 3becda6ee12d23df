/*
 * Caches one invite code per logged-in account in SharedPrefs and reads it back only while it is
 * still fresh. saveInviteCode writes the code with its save time under KEY_PREFIX plus the current
 * puid, replacing any earlier entry. getInviteCodeLive reads on a new thread through
 * getValidInviteCode. The freshness window comes from getInviteCodeDuration, which reads a cached
 * promotion JSON or falls back to eight hours.
 */
package app.core.mobile.user.invitecode;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.elnoren.study.account.AccountManager;

import app.lifecycle.AppManager;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取上次缓存的邀请码，有效期默认8小时
 */
public class InviteCodeStore {
    public static final String PREFS_NAME = "cx_invite_code_cache";
    // 只保留当前登录用户的一个缓存
    // key的格式是meeting_invite_code_[puid]
    // value是个json列表，格式如下
    // [
    // {"invite_code":"abc123","create_time":1407766958582},
    // ]
    public static final String KEY_PREFIX = "meeting_invite_code_";

    public static void saveInviteCode(String code) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Without a puid there is no key to write under, so nothing is saved; a blank code is
        // skipped too, which leaves any earlier entry in place.
        if (CommonUtils2.isBlank(puid)) {
            return;
        }
        if (CommonUtils2.isBlank(code)) {
            return;
        }
        try {
            // A new one-element array is written each time, so the stored value holds only the
            // latest code.
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("invite_code", code);
            object.put("create_time", System.currentTimeMillis());
            array.put(object);
            String value = array.toString();
            SharedPrefs.putString(AppManager.getInstance().getApp(), PREFS_NAME, KEY_PREFIX + puid, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static LiveData<String> getInviteCodeLive() {
        MutableLiveData<String> live = new MutableLiveData<>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A blank puid posts an empty string at once instead of starting the reader thread, so
        // observers still receive a value.
        if (CommonUtils2.isBlank(puid)) {
            live.postValue("");
            return live;
        }
        // The prefs read runs off the calling thread, and postValue is used because
        // LiveData.setValue may only be called on the main thread.
        new Thread(() -> {
            String code = getValidInviteCode(puid, getInviteCodeDuration());
            live.postValue(code);
        }).start();
        return live;
    }

    /**
     * 有效期毫秒，为0返回空串；大于0时有效期内才返回结果，否则返回空串；小于0时不检查有效期
     */
    public static String getValidInviteCode(String puid, long durationMillis) {
        String code = "";
        // A zero window turns the cache off, so nothing is read.
        if (durationMillis == 0) {
            return code;
        }
        try {
            String value = SharedPrefs.getString2(AppManager.getInstance().getApp(), PREFS_NAME, KEY_PREFIX + puid, "");
            if (CommonUtils2.isBlank(value)) {
                return code;
            }
            JSONArray array = new JSONArray(value);
            if (array.length() > 0) {
                JSONObject entry = array.getJSONObject(0);
                if (entry != null) {
                    String tmpCode = entry.optString("invite_code");
                    long createTime = entry.optLong("create_time");
                    if (durationMillis > 0) {
                        // Example: with the default 28,800,000 ms window, a code saved three hours
                        // ago is returned, while one saved nine hours ago falls through to the
                        // empty result.
                        if (System.currentTimeMillis() - createTime < durationMillis) { // 有效期内
                            return tmpCode;
                        }
                    } else {
                        return tmpCode;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed stored JSON, or any other failure while reading, yields the empty string
            // instead of an exception.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 返回小时数 - > 毫秒数
     * @return
     */
    public static long getInviteCodeDuration() {
        try {
            // Non-guest accounts read a key prefixed with their puid; guests read the shared key.
            String duration = !AccountManager.getInstance().isGuest() ? AccountManager.getInstance().getAccount().getPuid() + "_splash_promotion_data" : "splash_promotion_data";
            duration = SharedPrefs.getDefaultString((Context) AppManager.getInstance().getApp(), duration, null);
            if (CommonUtils2.isNotBlank(duration)) {
                JSONObject json = new JSONObject(duration);
                // A missing inviteCodeDuration gives -1 and falls back to the default. A missing
                // data object throws, and the catch reaches the same default.
                int hour = json.optJSONObject("data").optInt("inviteCodeDuration", -1);
                if (hour >= 0) {
                    // Hours become milliseconds, so 2 gives 7,200,000. A value of 0 returns 0,
                    // which makes getValidInviteCode return an empty string.
                    return hour * 60 * 60 * 1000L;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Default window of eight hours, 28,800,000 ms.
        return 3600_000 * 8L;
    }
}
