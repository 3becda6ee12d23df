/*
 * Static read and write helpers for punch-in settings, all kept in one private SharedPreferences
 * file reached through the application context. Every key is built at call time from a fixed
 * prefix, the current account's puid and the value of WfwFidResolver.resolveFid(). So the same
 * getter returns different values after the account or fid changes, and values saved under one
 * pair stay stored but are not read under another. Writers use apply(), which updates the
 * in-memory values at once and writes to disk in the background. Readers fall back to false, 0 or
 * an empty string when nothing is stored under the current key.
 */
package app.welvatix;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.AccountManager;

import app.punch.daily.WfwFidResolver;

/**
 * Has no fields holding values; everything lives in the preferences file, so callers on different
 * screens read each other's writes through the same named file.
 */
public class PunchPrefs {
    public static final String LAST_PUNCH_TIME_KEY = "last_punch_time_";//最后一次打卡成功时间
    public static final String AUTO_WORK_CARD_KEY = "auto_work_card_";//是否自动打上班卡
    public static final String AUTO_OFF_WORK_CARD_KEY = "auto_off_work_card_";//是否自动打下班卡
    public static final String WORK_CARD_TIME_START_KEY = "work_card_time_start_";//上班卡打卡时间范围开始时间
    public static final String WORK_CARD_TIME_END_KEY = "work_card_time_end_";//上班卡打卡时间范围结束时间
    public static final String OFF_WORK_CARD_TIME_START_KEY = "off_work_card_time_start_";//下班卡打卡时间范围开始时间
    public static final String OFF_WORK_CARD_TIME_END_KEY = "off_work_card_time_end_";//下班卡打卡时间范围结束时间
    public static final String POPUP_RED_DOT_KEY = "popup_window_setting_red_dot_";//自动打卡弹窗设置红点状态
    public static final String AUTO_PUNCH_RED_DOT_KEY = "auto_punch_red_dot_";//自动打卡红点状态
    public static final String AUTO_SET_REMINDER_TIME_KEY = "auto_set_reminder_time_";//自动打卡提醒设置时间
    public static final String RESET_REMIND_OPERATION_KEY = "every_day_reset_remind_operation_value_";//每天重置提醒操作的时间
    public static final String NO_AG_WORK_CARD_TIME_START_KEY = "no_ag_work_card_time_start_";//无考勤组,上班卡打卡时间范围开始时间
    public static final String NO_AG_WORK_CARD_TIME_END_KEY = "no_ag_work_card_time_end_";//无考勤组,上班卡打卡时间范围结束时间
    public static final String NO_AG_OFF_WORK_CARD_TIME_START_KEY = "no_ag_off_work_card_time_start_";//无考勤组,下班卡打卡时间范围开始时间
    public static final String NO_AG_OFF_WORK_CARD_TIME_END_KEY = "no_ag_off_work_card_time_end_";//无考勤组,下班卡打卡时间范围结束时间
    public static final String DATA_TRANSFER_COMPLETED_KEY = "completed_data_transfer_";//是否完成旧数据迁移

    /**
     * Name of the single preferences file behind every method here; renaming it would leave all
     * values stored under the old name unread.
     */
    public static final String PREFS_FILE = "office_config";

    /**
     * 是否完成旧数据迁移
     */
    public static boolean isDataTransferCompleted(Context context) {
        // Reads the migration flag for the current account and fid, so a new account or fid reads
        // false until markDataTransferCompleted runs for it.
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getBoolean(getCompleteDataTransferKey(), false);
    }

    /**
     * 设为完成旧数据迁移
     */
    public static void markDataTransferCompleted(Context context) {
        // The key is built when the write runs, so the flag lands under whichever account and fid
        // are current at that moment, and a later isDataTransferCompleted in the same process sees
        // true at once, before the disk write finishes.
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(getCompleteDataTransferKey(), true).apply();
    }

    public static void saveLastPunchTime(Context context, long time) {
        // A null context makes this save a silent no-op, so the stored last punch time keeps its
        // previous value.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        // Stores the caller's long as given; no unit or range is checked here.
        editor.putLong(getLastPunchTimeKey(), time).apply();
    }

    public static long getLastPunchTime(Context context) {
        // Returns 0 when nothing was saved for the current account and fid, which callers can tell
        // apart from any stored timestamp that is not 0.
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getLong(getLastPunchTimeKey(), 0);
    }

    /**
     * Stores the off-work auto-punch switch for the current account and fid; isAutoOffWorkCard
     * reads it back.
     */
    public static void saveAutoOffWorkCard(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(getAutoOffWorkCardKey(), state).apply();
    }

    /**
     * Off by default, so a new account or fid does not auto-punch off work until this is saved as
     * true.
     */
    public static boolean isAutoOffWorkCard(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getBoolean(getAutoOffWorkCardKey(), false);
    }

    public static void saveAutoWorkCard(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(getAutoWorkCardKey(), state).apply();
    }

    /**
     * Same default of false as the off-work switch, with its own key so the two switches never
     * affect each other.
     */
    public static boolean isAutoWorkCard(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getBoolean(getAutoWorkCardKey(), false);
    }

    /**
     * Time bounds are stored as plain strings; nothing here parses or validates them, so whatever
     * format the caller writes is exactly what getWorkStartTime returns.
     */
    public static void saveWorkStartTime(Context context, String state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(getWorkCardTimeStartKey(), state).apply();
    }

    public static String getWorkStartTime(Context context) {
        // Returns "" when no start time was saved for this account and fid.
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(getWorkCardTimeStartKey(), "");
    }

    public static void saveWorkEndTime(Context context, String state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(getWorkCardTimeEndKey(), state).apply();
    }

    public static String getWorkEndTime(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(getWorkCardTimeEndKey(), "");
    }

    /**
     * Each bound of the work and off-work ranges has its own key, so saving only a start leaves
     * the matching end reading "".
     */
    public static String getOffWorkStartTime(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(getOffWorkCardTimeStartKey(), "");
    }

    public static void saveOffWorkStartTime(Context context, String state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(getOffWorkCardTimeStartKey(), state).apply();
    }

    /**
     * Same "" default as the other range getters.
     */
    public static String getOffWorkEndTime(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(getOffWorkCardTimeEndKey(), "");
    }

    public static void saveOffWorkEndTime(Context context, String state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(getOffWorkCardTimeEndKey(), state).apply();
    }

    /**
     * Reads false until savePopupRedDot has stored a value for this account and fid.
     */
    public static boolean isPopupRedDot(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getBoolean(getPopRedDotKey(), false);
    }

    public static void savePopupRedDot(Context context, boolean state) {
        // Like saveLastPunchTime, this returns quietly on a null context.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(getPopRedDotKey(), state).apply();
    }

    /**
     * Reads false until saveAutoPunchRedDot has stored a value for this account and fid.
     */
    public static boolean isAutoPunchRedDot(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getBoolean(getAutoPunchRedDotKey(), false);
    }

    public static void saveAutoPunchRedDot(Context context, boolean state) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putBoolean(getAutoPunchRedDotKey(), state).apply();
    }

    /**
     * Stamps the current wall-clock time in milliseconds since the epoch instead of taking a
     * caller value, so a second call replaces the first stamp.
     */
    public static void saveReminderTimeNow(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putLong(getAutoSetReminderTimeKey(), System.currentTimeMillis()).apply();
    }

    /**
     * Returns 0 before saveReminderTimeNow has run for this account and fid, which is earlier than
     * any real stamp.
     */
    public static long getAutoSetReminderTime(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getLong(getAutoSetReminderTimeKey(), 0);
    }

    /**
     * Stamps System.currentTimeMillis() under the key that getResetRemindValue reads back.
     */
    public static void saveResetRemindNow(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putLong(getResetAddressOperationTimeKey(), System.currentTimeMillis()).apply();
    }

    /**
     * Same 0 default as getAutoSetReminderTime when no stamp exists.
     */
    public static long getResetRemindValue(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getLong(getResetAddressOperationTimeKey(), 0);
    }

    /**
     * The NoAg setters mirror the work and off-work range setters but use separate prefixes, so
     * the two sets of bounds never overwrite each other.
     */
    public static void saveNoAgWorkStartTime(Context context, String state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(getNoAgWorkCardTimeStartKey(), state).apply();
    }

    public static String getNoAgWorkStartTime(Context context) {
        // Returns "" when nothing was saved, independent of getWorkStartTime.
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(getNoAgWorkCardTimeStartKey(), "");
    }


    public static void saveNoAgWorkEndTime(Context context, String state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(getNoAgWorkCardTimeEndKey(), state).apply();
    }

    public static String getNoAgWorkEndTime(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(getNoAgWorkCardTimeEndKey(), "");
    }

    public static String getNoAgOffWorkStartTime(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(getNoAgOffWorkCardTimeStartKey(), "");
    }

    public static void saveNoAgOffWorkStartTime(Context context, String state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(getNoAgOffWorkCardTimeStartKey(), state).apply();
    }

    /**
     * Returns "" when nothing was saved, independent of getOffWorkEndTime.
     */
    public static String getNoAgOffWorkEndTime(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(getNoAgOffWorkCardTimeEndKey(), "");
    }

    public static void saveNoAgOffWorkEndTime(Context context, String state) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.putString(getNoAgOffWorkCardTimeEndKey(), state).apply();
    }

    /**
     * Clears the whole file, not just the current account's keys, so every account's and fid's
     * settings and the migration flag return to their defaults.
     */
    public static void clearAll(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        if (editor == null) {
            return;
        }
        editor.clear().apply();
    }

    /**
     * With puid 123 and resolveFid() giving 45, the key is "last_punch_time_12345"; the parts are
     * joined with no separator. getAccount() must return a non-null account whenever any method
     * here runs, since getPuid() is called on it directly.
     */
    private static String getLastPunchTimeKey() {
        return LAST_PUNCH_TIME_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getAutoOffWorkCardKey() {
        return AUTO_OFF_WORK_CARD_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    /**
     * Same prefix, puid and fid pattern as the other key builders; only the prefix differs.
     */
    private static String getAutoWorkCardKey() {
        return AUTO_WORK_CARD_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getWorkCardTimeStartKey() {
        return WORK_CARD_TIME_START_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getWorkCardTimeEndKey() {
        return WORK_CARD_TIME_END_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getOffWorkCardTimeStartKey() {
        return OFF_WORK_CARD_TIME_START_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getOffWorkCardTimeEndKey() {
        return OFF_WORK_CARD_TIME_END_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getPopRedDotKey() {
        return POPUP_RED_DOT_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getAutoPunchRedDotKey() {
        return AUTO_PUNCH_RED_DOT_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getAutoSetReminderTimeKey() {
        return AUTO_SET_REMINDER_TIME_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    /**
     * Builds its key from RESET_REMIND_OPERATION_KEY and is used only by saveResetRemindNow and
     * getResetRemindValue.
     */
    private static String getResetAddressOperationTimeKey() {
        return RESET_REMIND_OPERATION_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getNoAgWorkCardTimeStartKey() {
        return NO_AG_WORK_CARD_TIME_START_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getNoAgWorkCardTimeEndKey() {
        return NO_AG_WORK_CARD_TIME_END_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getNoAgOffWorkCardTimeStartKey() {
        return NO_AG_OFF_WORK_CARD_TIME_START_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    private static String getNoAgOffWorkCardTimeEndKey() {
        return NO_AG_OFF_WORK_CARD_TIME_END_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }

    /**
     * The migration flag follows the same per-account, per-fid pattern, so migration is tracked
     * separately for each puid and fid pair rather than once for the whole file.
     */
    private static String getCompleteDataTransferKey() {
        return DATA_TRANSFER_COMPLETED_KEY + AccountManager.getInstance().getAccount().getPuid() + WfwFidResolver.resolveFid();
    }
}
