/*
 * Wraps SharedPrefs so every settings value is read from and written to the single file named by
 * prefFileName, and holds the key names used by the settings and timer classes. Int reads through
 * getInt default to 0, which callers rely on so that an unset on/off flag reads as off.
 */
package app.settings.mode;

import android.content.Context;

import app.util2.SharedPrefs;

public class SettingsPrefs {
    public static String prefFileName = "sp_setting_status";
    public static int enabledValue = 1;
    public static int modeFlag;
    public static String noticeDetailKeyPrefix = "noticeDetailState_";
    public static String newMsgKeyPrefix = "newMsgState_";
    public static String eyesSwitchKeyPrefix = "eyes_swithchState_";
    public static String eyesSetTimeKeyPrefix = "eyes_setIime_";

    public static String eyesSwitchKey = "eyesSwitch_state";
    public static String youngsterModeKey = "youngster_mode_state_";
    public static String youngsterSetTimeKey = "youngster_mode_set_time_";

    public static void putInt(Context context, String key, int value) {
        SharedPrefs.putInt(context, prefFileName, key, value);
    }

    public static int getInt(Context context, String key) {
        return getIntOrDefault(context, key, 0);
    }

    /**
     * Callers pass their own default when 0 would be misleading. For example, the youngster time
     * limit is read with a default of 90 minutes.
     */
    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        return SharedPrefs.getInt2(context, prefFileName, key, defaultValue);
    }


    public static void putLong(Context context, String key, long value) {
        SharedPrefs.putLong(context, prefFileName, key, value);
    }

    public static long getLongOrDefault(Context context, String key, long defaultValue) {
        return SharedPrefs.getLong2(context, prefFileName, key, defaultValue);
    }

    public static void remove(Context context, String key) {
        SharedPrefs.removeKey(context, prefFileName, key);
    }
}
