package app.api;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import app.log.Logger;

/**
 * Measures how long a named task takes, with steps logged on the way.
 */
public class TimingLogger {

    public static final String TAG = "TimingLogger";

    private static final Map<String, Long> START = new HashMap<>();

    public static synchronized void startTimer(String name, String step) {
        START.put(name, SystemClock.elapsedRealtime());
        Logger.debug(TAG, name + ": " + step);
    }

    public static synchronized void stopTimer(String name, String step) {
        Long start = START.get(name);
        Logger.debug(TAG, name + ": " + step + (start == null ? "" : " +" + (SystemClock.elapsedRealtime() - start) + "ms"));
    }

    /** Logs the time since the start, and forgets the task. */
    public static synchronized void logTotalTime(String name) {
        Long start = START.remove(name);
        if (start != null) {
            Logger.debug(TAG, name + " total " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
