/*
 * Stores a replay jump time per id in a preferences file named for the current account, together
 * with the elapsedRealtime at which it was saved. saveJumpTime writes both values, and
 * isReplayExpired compares that saved clock reading with the current one. getJumpTime returns 0
 * when nothing is stored.
 */
package app.valsazo.ui;

import android.content.Context;
import android.os.SystemClock;

import com.elnoren.study.account.AccountManager;

import app.util2.SharedPrefs;

public final class ReplayTimeStore {
    public static final String JUMP_TIME_KEY_PREFIX = "rk_live_replay_jump_time_";
    public static final String INSERT_TIME_KEY_PREFIX = "rk_live_replay_insert_time_";

    public static long getJumpTime(Context context, String id) {
        return SharedPrefs.getLong2(context, getPrefsName(), JUMP_TIME_KEY_PREFIX + id, 0);
    }

    // True when more than six minutes of elapsed realtime passed since the jump time was saved
    public static boolean isReplayExpired(Context context, String id) {
        // With no saved stamp the time is 0, so the replay counts as expired once the device has
        // been up for more than six minutes.
        long time = SharedPrefs.getLong2(context, getPrefsName(), INSERT_TIME_KEY_PREFIX + id, 0);
        if (SystemClock.elapsedRealtime() - time > 100 * 60 * 60) {
            return true;
        } else {
            return false;
        }
    }

    public static void saveJumpTime(Context context, String id, long time) {
        SharedPrefs.putLong(context, getPrefsName(), JUMP_TIME_KEY_PREFIX + id, time);
        SharedPrefs.putLong(context, getPrefsName(), INSERT_TIME_KEY_PREFIX + id, SystemClock.elapsedRealtime());
    }

    public static String getPrefsName() {
        return "rk_sp_live_replay_jump_time_" + AccountManager.getInstance().getCurrentAccount().getPuid();
    }

}
