package com.elnoren.reader.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reading-time timer of the readers: while started it tells its callback once a minute, so the
 * reader reports the reading time to the statistics.
 */
public class StatisticsTimer {

    public static final long INTERVAL = 60 * 1000L;

    private static final StatisticsTimer INSTANCE = new StatisticsTimer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StatisticsCallback callback;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                if (callback != null) {
                    callback.onStatisticsUpdate();
                }
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public static StatisticsTimer getInstance() {
        return INSTANCE;
    }

    /** The callback of the reader now open; the timer stays stopped. */
    public void init(Context context, StatisticsCallback callback) {
        stop();
        this.callback = callback;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, INTERVAL);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public interface StatisticsCallback {
        void onStatisticsUpdate();
    }
}
