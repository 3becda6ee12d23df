/*
 * Keeps one SharedPreferences file for each signed-in user of the chat SDK. The constructor picks
 * the file from RKCloud's current user name. Each put method writes one key and commits it at
 * once, and the getters read a key back with the caller's default or with zero.
 */
package com.calvodor.chat.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvodor.sdkbase.RKCloud;

/**
 * RKCloudChat配置类
 *
 */
public final class ChatPreferences {
    public SharedPreferences preferences = null;

    /**
     * The file name is fixed when the object is built, so an instance made before the user name
     * changes keeps using the previous user's file; MODE_PRIVATE limits the file to this app.
     */
    public ChatPreferences(Context context) {
        // 每个用户单独一个存储文件
        String storeName = String.format("%s%s", "rkcloud_chatsdk_", RKCloud.getUserName());
        preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    /**
     * Each put opens its own editor and calls commit, which writes synchronously on the calling
     * thread and returns false if the write failed.
     */
    public final boolean putFloat2(final String key, final float value) {
        return preferences.edit().putFloat(key, value).commit();
    }

    public final boolean putString2(final String key, final String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public final boolean putInt2(final String key, final int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public final boolean putBoolean2(final String key, final boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public final boolean getBoolean(final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public final float getFloat(final String key) {
        return preferences.getFloat(key, 0);
    }

    public final String getString(final String key, final String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * The int, float and long getters fall back to 0 when the key is missing; reading a key that
     * was stored under another type throws ClassCastException.
     */
    public final int getInt(final String key) {
        return preferences.getInt(key, 0);
    }

    public final long getLong(final String key) {
        return preferences.getLong(key, 0);
    }

    public final void remove2(final String key) {
        preferences.edit().remove(key).commit();
    }

}
