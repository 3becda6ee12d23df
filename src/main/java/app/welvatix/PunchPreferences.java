/*
 * Stores per-account clock-in settings and markers in one private SharedPreferences file, with
 * each key built from a fixed prefix plus the current account's puid, so several accounts share
 * the file without overwriting one another. Setters write through an editor with apply, and
 * getters fall back to 0, false or an empty string when a key is absent. migrateLegacyData reads
 * each old value through these getters, hands it to PunchPrefs, marks the transfer done, removes
 * this account's old keys, and deletes the XML file once nothing is left. Each key-based accessor
 * reads the current account, so an account must be signed in whenever one runs.
 */
package app.welvatix;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.study.account.AccountManager;

import app.log.Logger;
import app.util2.SafeRunner;

import java.io.File;

/**
 * 打卡相关的SharedPreferences工具类
 */
@Deprecated
public class PunchPreferences {

    // SharedPreferences 文件名
    public static final String PREFS_NAME = "wifi_punch";
    // 键前缀
    public static final String LAST_PUNCH_TIME_KEY_PREFIX = "last_punch_time_"; // 上次打卡时间
    /**
     * Each prefix is joined directly to the puid, e.g. this prefix with puid 123 gives
     * sp_wifi_quick_punch_123. The after-work key starts with the same text but continues with
     * after_work_.
     */
    public static final String QUICK_PUNCH_KEY_PREFIX = "sp_wifi_quick_punch_";
    public static final String QUICK_PUNCH_AFTER_WORK_KEY_PREFIX = "sp_wifi_quick_punch_after_work_";
    /**
     * The four time values below are stored as plain strings exactly as passed in; no format is
     * checked anywhere in this class.
     */
    public static final String QUICK_PUNCH_START_TIME_KEY_PREFIX = "quick_punch_time_start_";
    public static final String QUICK_PUNCH_END_TIME_KEY_PREFIX = "quick_punch_time_end_";
    public static final String QUICK_PUNCH_AFTER_WORK_START_TIME_KEY_PREFIX = "quick_punch_after_work_time_start_";
    public static final String QUICK_PUNCH_AFTER_WORK_END_TIME_KEY_PREFIX = "quick_punch_after_work_time_end_";
    /**
     * All eleven prefixes are listed again in the cleanup loop of migrateLegacyData, so any new
     * prefix must be added there too or its key survives migration.
     */
    public static final String RED_DOT_KEY_PREFIX = "red_dot_";
    public static final String AUTO_PUNCH_RED_DOT_KEY_PREFIX = "auto_punch_red_dot_";
    public static final String AUTO_SET_REMINDER_TIME_KEY_PREFIX = "auto_set_reminder_time_";
    public static final String AUTO_SET_OPERATION_TIME_KEY_PREFIX = "auto_set_operation_time_";


    /**
     * 设置上次打卡时间
     *
     * @param context 上下文
     * @param lastPunchTime 要设置的打卡时间
     */
    public static void setLastPunchTime(Context context, long lastPunchTime) {
        // Only this setter, setAutoPunchRedDot and setRedDot return early on a null context; every
        // other accessor requires a non-null context.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        ).edit();
        if (editor != null) {
            // The key depends on the account that is current at call time, so a value written
            // under one account is not seen after switching to another; apply writes to disk in
            // the background.
            editor.putLong(LAST_PUNCH_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), lastPunchTime).apply();
        }
    }

    /**
     * 设置下班免密
     *
     * @param context 上下文
     */
    public static void setAfterWorkQuickPunch(Context context, boolean need) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(QUICK_PUNCH_AFTER_WORK_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), need).apply();
        }
    }

    /**
     * 设置是否签到免密
     *
     * @param context 上下文
     * @param need 是否签到免密
     */
    public static void setQuickPunch(Context context, boolean need) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(QUICK_PUNCH_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), need).apply();
        }
    }

    /**
     * 设置签到开始时间
     *
     * @param context 上下文
     * @param need 字符串 开始时间
     */
    public static void setQuickPunchStartTime(Context context, String need) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Stored unchanged; getQuickPunchStartTime returns an empty string rather than null
            // while no value exists.
            editor.putString(QUICK_PUNCH_START_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), need).apply();
        }
    }

    /**
     * 获取自动设置的提醒时间
     *
     * @param context 上下文
     * @return 提醒时间戳
     */
    public static long getAutoSetReminderTime(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 while setAutoSetReminderTime has never run for this account, which separates
        // "never" from a real epoch-millisecond value.
        return prefs.getLong(AUTO_SET_REMINDER_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), 0);
    }

    /**
     * 获取自动设置的操作时间
     *
     * @param context 上下文
     * @return 操作时间戳
     */
    public static long getAutoSetOperationTime(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(AUTO_SET_OPERATION_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), 0);
    }

    /**
     * 获取上次打卡时间
     *
     * @param context 上下文
     * @return 上次打卡时间戳
     */
    public static long getLastPunchTime(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // 0 means no punch time has been stored for the current account.
        return prefs.getLong(LAST_PUNCH_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), 0);
    }

    /**
     * 获取下班免密
     *
     * @param context 上下文
     * @return 是否免密
     */
    public static boolean isAfterWorkQuickPunch(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(QUICK_PUNCH_AFTER_WORK_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }

    /**
     * 获取下班结束时间
     *
     * @param context 上下文
     * @return 结束时间
     */
    public static String getQuickPunchAfterWorkEndTime(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Empty string when unset; migrateLegacyData copies whatever this returns, an empty string
        // included.
        return prefs.getString(QUICK_PUNCH_AFTER_WORK_END_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    /**
     * 获取下班开始时间
     *
     * @param context 上下文
     * @return 下班开始时间
     */
    public static String getQuickPunchAfterWorkStartTime(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(QUICK_PUNCH_AFTER_WORK_START_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    /**
     * 获取是否允许签到免密
     *
     * @param context 上下文
     * @return 是否免密
     */
    public static boolean isQuickPunch(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(QUICK_PUNCH_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }

    /**
     * 获取签到结束时间
     *
     * @param context 上下文
     * @return 结束时间
     */
    public static String getQuickPunchEndTime(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(QUICK_PUNCH_END_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    /**
     * 获取上班开始时间
     *
     * @param context 上下文
     * @return 上班开始时间
     */
    public static String getQuickPunchStartTime(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(QUICK_PUNCH_START_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), "");
    }

    /**
     * 检查是否需要显示红点
     *
     * @param context 上下文
     * @return 是否显示红点
     */
    public static boolean hasRedDot(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // false both when the flag is absent and when setRedDot stored false.
        return prefs.getBoolean(RED_DOT_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }
    // 检查是否存在
    public static boolean isPrefsFileExists(Context context) {
        try {
            // The file is checked under the app's data directory. Any
            // exception is reported as "does not exist".
            return new File(context.getApplicationInfo().dataDir + "/shared_prefs",
                    PREFS_NAME + ".xml").exists();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 标记显示自动打卡功能的红点提示
     *
     * @param context 上下文对象
     */
    public static void setAutoPunchRedDot(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        ).edit();
        if (editor != null) {
            // Within this class the flag is only ever set to true; it is removed only by clearAll
            // or by the migration cleanup.
            editor.putBoolean(AUTO_PUNCH_RED_DOT_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), true).apply();
        }
    }

    /**
     * 记录自动设置的提醒时间为当前时间
     *
     * @param context 上下文
     */
    public static void setAutoSetReminderTime(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Stamps the wall clock at call time, so getAutoSetReminderTime later returns epoch
            // milliseconds, or 0 if never stamped.
            editor.putLong(AUTO_SET_REMINDER_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(),
                    System.currentTimeMillis()).apply();
        }
    }

    /**
     * 记录自动设置的操作时间为当前时间
     *
     * @param context 上下文
     */
    public static void setAutoSetOperationTime(Context context) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Same pattern as the reminder stamp; getAutoSetOperationTime returns 0 until this has
            // run for the account.
            editor.putLong(AUTO_SET_OPERATION_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(),
                    System.currentTimeMillis()).apply();
        }
    }

    /**
     * 设置下班结束时间
     *
     * @param context 上下文
     * @param past 结束时间
     */
    public static void setQuickPunchAfterWorkEndTime(Context context, String past) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString(QUICK_PUNCH_AFTER_WORK_END_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), past).apply();
        }
    }

    /**
     * 设置下班开始时间
     *
     * @param context 上下文
     * @param past 下班开始时间
     */
    public static void setQuickPunchAfterWorkStartTime(Context context, String past) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString(QUICK_PUNCH_AFTER_WORK_START_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), past).apply();
        }
    }

    /**
     * 设置签到结束时间
     *
     * @param context 上下文
     * @param past 结束时间
     */
    public static void setQuickPunchEndTime(Context context, String past) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString(QUICK_PUNCH_END_TIME_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), past).apply();
        }
    }
    
    /**
     * 检查是否需要显示自动打卡功能的红点提示
     *
     * @param context 上下文对象
     * @return 如果需要显示红点提示返回true，否则返回false
     */
    public static boolean isAutoPunchRedDot(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(AUTO_PUNCH_RED_DOT_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
    }

    /**
     * 设置或清除打卡红点显示状态
     *
     * @param context 上下文
     * @param motion 是否显示红点 true-显示 false-清除
     */
    public static void setRedDot(Context context, boolean motion) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // Unlike setAutoPunchRedDot this can also store false, which hasRedDot reads the same
            // way as a missing key.
            editor.putBoolean(RED_DOT_KEY_PREFIX + AccountManager.getInstance().getCurrentAccount().getPuid(), motion).apply();
        }
    }

    // 清除所有数据
    public static void clearAll(Context context) {
        // Removes every key in the file for all accounts, not only the current one. commit writes
        // synchronously on the calling thread, unlike the setters' apply, and the file stays on
        // disk, so isPrefsFileExists can still report true.
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.clear().commit();
        }
    }
    
    // 删除文件
    public static void deletePrefsFile(Context context) {
        // SafeRunner wraps the lookup and delete; the boolean that delete returns is ignored, so
        // callers are not told whether the file was removed.
        SafeRunner.runSafely(() -> {
            File file = new File(context.getApplicationInfo().dataDir + "/shared_prefs", PREFS_NAME + ".xml");
            if (file.exists()) {
                file.delete();
            }
        });
    }

    /**
     * Copies each legacy value of the current account into PunchPrefs, then erases the legacy
     * keys; every read must happen before the cleanup at the end, since afterwards these getters
     * only return defaults.
     */
    public static void migrateLegacyData(Context context) {
        // The early return keeps a second run from copying the defaults (false, empty strings)
        // over values already migrated, because the old keys are gone after the first run.
        if (PunchPrefs.isDataTransferCompleted(context)) {
            Logger.info("PunchSharedPreferences", "completedDataTransfer" + PunchPrefs.isDataTransferCompleted(context));
            return;
        }
        // 老版本签到免密变成自动打卡
        PunchPrefs.saveAutoWorkCard(context, PunchPreferences.isQuickPunch(context));

        // After-work quick punch maps to the off-work auto card flag, mirroring the previous line
        // for the on-work flag.
        PunchPrefs.saveAutoOffWorkCard(context, PunchPreferences.isAfterWorkQuickPunch(context));

        // 免密时间1改名为签到免密-上班开始时间
        PunchPrefs.saveNoAgWorkStartTime(context,
                PunchPreferences.getQuickPunchStartTime(context));

        // 免密时间2改名为签到免密-上班结束时间
        PunchPrefs.saveNoAgWorkEndTime(context,
                PunchPreferences.getQuickPunchEndTime(context));

        // 免密时间下班1改名为签到免密-下班开始时间
        PunchPrefs.saveNoAgOffWorkStartTime(context,
                PunchPreferences.getQuickPunchAfterWorkStartTime(context));

        // 免密时间下班2改名为签到免密-下班结束时间
        PunchPrefs.saveNoAgOffWorkEndTime(context,
                PunchPreferences.getQuickPunchAfterWorkEndTime(context));

        // 保存自动打卡配置时间
        PunchPrefs.saveWorkStartTime(context, PunchTimeHelper.getPunchTime(context, true, true));
        // The two booleans select the value: true,true feeds saveWorkStartTime, true,false feeds
        // this one, and the two false-first pairs feed the off-work start and end.
        PunchPrefs.saveWorkEndTime(context, PunchTimeHelper.getPunchTime(context, true, false));
        PunchPrefs.saveOffWorkStartTime(context, PunchTimeHelper.getPunchTime(context, false, true));
        PunchPrefs.saveOffWorkEndTime(context, PunchTimeHelper.getPunchTime(context, false, false));

        // 迁移红点状态
        PunchPrefs.savePopupRedDot(context, PunchPreferences.hasRedDot(context));

        // The auto-punch red dot is copied separately from the popup red dot above; each keeps its
        // own value.
        PunchPrefs.saveAutoPunchRedDot(context, PunchPreferences.isAutoPunchRedDot(context));

        // Set before the legacy keys are removed; all reads above have completed by this point, so
        // the cleanup cannot change what was migrated.
        PunchPrefs.markDataTransferCompleted(context);
        // 迁移后清理老版本数据: only this account's keys; other accounts migrate when they sign in.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // Same file the getters use, so the removals below are visible to later reads of this file
        // in the same process.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only keys ending in the current puid are removed, e.g. with accounts 1 and 2 and account
        // 1 signed in, red_dot_2 stays in the file.
        for (String prefix : new String[]{LAST_PUNCH_TIME_KEY_PREFIX, QUICK_PUNCH_KEY_PREFIX, QUICK_PUNCH_AFTER_WORK_KEY_PREFIX,
                QUICK_PUNCH_START_TIME_KEY_PREFIX, QUICK_PUNCH_END_TIME_KEY_PREFIX, QUICK_PUNCH_AFTER_WORK_START_TIME_KEY_PREFIX,
                QUICK_PUNCH_AFTER_WORK_END_TIME_KEY_PREFIX, RED_DOT_KEY_PREFIX, AUTO_PUNCH_RED_DOT_KEY_PREFIX,
                AUTO_SET_REMINDER_TIME_KEY_PREFIX, AUTO_SET_OPERATION_TIME_KEY_PREFIX}) {
            editor.remove(prefix + puid);
        }
        // commit applies the removals before getAll runs, so the emptiness check sees the file as
        // it is after cleanup.
        editor.commit();
        if (prefs.getAll().isEmpty()) {
            // Once no account has old data left, the XML file itself is removed so that isPrefsFileExists reports false.
            deletePrefsFile(context);
        }
    }

}
