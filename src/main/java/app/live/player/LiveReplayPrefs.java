/*
 * Stores a replay jump time per account and stream, together with the elapsedRealtime moment it
 * was saved, so callers can tell whether the saved time is older than six minutes.
 */
package app.live.player;

import android.content.Context;
import android.os.SystemClock;

import com.elnoren.study.account.AccountManager;

import app.util2.SharedPrefs;

public final class LiveReplayPrefs {

    public static final String JUMP_TIME_PREFIX = "live_replay_jump_time_";
    public static final String INSERT_TIME_PREFIX = "live_replay_insert_time_";

    public static long getJumpTime(Context context, String streamName) {
        return SharedPrefs.getLong2(context, getPrefsName(), JUMP_TIME_PREFIX + streamName, 0L);
    }

    public static boolean isInsertTimeExpired(Context context, String streamName) {
        long interval = SharedPrefs.getLong2(context, getPrefsName(), INSERT_TIME_PREFIX + streamName, 0L);
        long now = SystemClock.elapsedRealtime();
        // Six minutes is 360,000 ms. A time saved at 1,000,000 and checked at 1,400,000 gives
        // 400,000, so it has expired. An unsaved stream reads 0, so it counts as expired once
        // uptime passes six minutes.
        return (now - interval) > 6 * 60 * 1000;
    }

    public static void saveJumpTime(Context context, String streamName, long time) {
        SharedPrefs.putLong(context, getPrefsName(), JUMP_TIME_PREFIX + streamName, time);
        SharedPrefs.putLong(context, getPrefsName(), INSERT_TIME_PREFIX + streamName, SystemClock.elapsedRealtime());
    }

    public static String getPrefsName() {
        return "sp_live_replay_jump_time_" + AccountManager.getInstance().getAccount().getPuid();
    }
}
