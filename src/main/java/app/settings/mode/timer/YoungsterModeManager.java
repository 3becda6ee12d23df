/*
 * Tracks how long the app stays in the foreground while the youngster mode setting is on and the
 * account is not a guest, and keeps the running total as JSON in shared preferences. Foreground
 * events call startTiming, which loads the record on the IO executor, stamps the tick time and
 * schedules MSG_TICK on the main-looper handler every 10 seconds. Each tick adds elapsed uptime on
 * the executor, saves the record, and then either reschedules itself or marks the limit as reached
 * and posts MSG_LIMIT_REACHED. Background events stop ticking. All record access is guarded by the
 * instance's monitor.
 */
package app.settings.mode.timer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;

import app.base.AppContext;
import app.base2.ThreadPools;
import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.AppManager;
import app.settings.mode.SettingsPrefs;
import app.util2.SharedPrefs;
import json.JsonParser;

import java.util.concurrent.Executor;

public class YoungsterModeManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static YoungsterModeManager instance;
    public static String timeStorageKey = "youngster_mode_cur_time";

    public static final int MSG_TICK = 1;
    public static final int MSG_LIMIT_REACHED = 2;
    /**
     * Messages are handled on the main thread, while record updates run on the executor.
     */
    public Handler handler;

    public Executor executor = ThreadPools.getIoExecutor();

    /**
     * Set by startTiming from the settings; onTick compares the accumulated total against it.
     */
    public long limitMillis;
    public static final int reportIntervalMillis = 10 * 1000;
    /**
     * Null until loaded and again after clearRecord, in which case onTick does nothing until
     * startTiming reloads it.
     */
    public UsageRecord record;
    private volatile boolean paused;

    public YoungsterModeManager() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TICK: {
                        // pauseTiming removes queued ticks, but an executor task can still post
                        // one afterwards, so this flag drops that late tick.
                        if (!paused) {
                            onTick();
                        }
                        break;
                    }
                    case MSG_LIMIT_REACHED: {
                        onLimitReached();
                        break;
                    }
                }
            }
        };
        // The foreground callback starts timing and the background callback pauses it.
        AppManager.getInstance().addActivityCallback(new ActivityLifecycleAdapter() {
            @Override
            public void onForeground(Activity activity) {
                startTiming();
            }

            @Override
            public void onBackground(Activity activity) {
                pauseTiming();
            }
        });
    }

    public static YoungsterModeManager getInstance() {
        if (instance == null) {
            instance = new YoungsterModeManager();
        }
        return instance;
    }

    private UsageRecord getRecord() {
        if (record == null) {
            record = loadRecord();
        }
        return record;
    }

    private UsageRecord loadRecord() {
        String json = SharedPrefs.getDefaultString(AppContext.getContext(),
                timeStorageKey, null);
        // A missing or empty stored string yields a fresh record with all counters at zero.
        if (TextUtils.isEmpty(json)) {
            return new UsageRecord();
        }
        return JsonParser.getInstance().fromJson(json, UsageRecord.class);
    }

    public boolean isYoungsterModeOn() {
        return SettingsPrefs.getInt(AppContext.getContext(),
                SettingsPrefs.youngsterModeKey) == 1;
    }

    public void reset() {
        clearRecord();
        startTiming();
    }

    public void startTiming() {
        paused = false;
        // Clearing pending ticks first keeps repeated foreground events from starting two tick
        // chains.
        handler.removeMessages(MSG_TICK);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // This uses the same lock as onTick and the synchronized clearRecord.
                synchronized (YoungsterModeManager.this) {
                    if (!isYoungsterModeOn() ||
                            AccountManager.getInstance().isGuest()) {
                        return;
                    }
                    UsageRecord record = getRecord();
                    // status 2 means the usage limit has already been reached
                    if (record.status == 2) {
                        handler.sendEmptyMessage(MSG_LIMIT_REACHED);
                        return;
                    }
                    limitMillis = getLimitMillis();
                    // Restamping here means time spent in the background is not counted at the
                    // next tick.
                    record.lastTickMillis = SystemClock.uptimeMillis();
                    persistRecord(record);
                    handler.sendEmptyMessageDelayed(MSG_TICK, reportIntervalMillis);
                }
            }
        });
    }

    public void pauseTiming() {
        paused = true;
        handler.removeMessages(MSG_TICK);
        // Leaving the app while the mode is off discards the stored usage.
        if (!isYoungsterModeOn()) {
            clearRecord();
        }
    }

    public void onTick() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (YoungsterModeManager.this) {
                    if (record == null) {
                        return;
                    }
                    long newTickMillis = SystemClock.uptimeMillis();
                    // without a previous tick, count one minute
                    if (record.lastTickMillis == 0) {
                        // With no stored tick, usedMillis becomes 60,000 ms for this tick.
                        record.lastTickMillis = newTickMillis - 60 * 1000;
                    }
                    // For example, with a last tick at 50,000 and a new tick at 60,000, 10,000 ms
                    // is added.
                    long usedMillis = newTickMillis - record.lastTickMillis;
                    record.lastTickMillis = newTickMillis;
                    record.usedMillis += usedMillis;
                    if (record.usedMillis >= limitMillis) {
                        // Status 2 is persisted, so the next startTiming posts MSG_LIMIT_REACHED
                        // straight away instead of timing.
                        record.status = 2;
                        persistRecord(record);
                        handler.sendEmptyMessage(MSG_LIMIT_REACHED);
                    } else {
                        persistRecord(record);
                        handler.sendEmptyMessageDelayed(MSG_TICK, reportIntervalMillis);
                    }
                }
            }
        });
    }

    public void onLimitReached() {
    }

    public int getLimitMillis() {
        // The setting is in minutes and defaults to 90, which converts to 90 × 60 × 1000 =
        // 5,400,000 ms.
        int limitMin = SettingsPrefs.getIntOrDefault(AppContext.getContext(),
                SettingsPrefs.youngsterSetTimeKey,
                90);
        return limitMin * 60 * 1000;
    }

    private void persistRecord(UsageRecord record) {
        saveRecord(record);
    }

    private void saveRecord(UsageRecord record) {
        // A null record removes the key, so the next load starts a fresh record.
        if (record == null) {
            SharedPrefs.clearPrefs(AppContext.getContext(), timeStorageKey);
        } else {
            String json = JsonParser.getInstance().toJson(record);
            SharedPrefs.putDefaultString(AppContext.getContext(), timeStorageKey, json);
        }
    }

    /**
     * It is synchronized so it cannot interleave with the executor blocks that read and write the
     * record.
     */
    public synchronized void clearRecord() {
        record = null;
        saveRecord(null);
    }

    public static class UsageRecord {
        public long lastTickMillis = 0;
        public long usedMillis = 0;
        public int status = 0;
    }
}
