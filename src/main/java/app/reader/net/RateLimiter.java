package app.reader.net;

import android.os.SystemClock;

/** Drops repeated taps: a call within the given time of the last accepted one is too soon. */
public class RateLimiter {

    private static long lastTime;

    public static synchronized boolean isTooSoon(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastTime != 0 && now - lastTime < interval) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
