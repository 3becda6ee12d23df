package app.core.base.util;

import android.content.Context;

/**
 * Counts the app's screens in the foreground: each started screen resumes its monitor and pauses
 * it when it stops, so the app runs in the background when no monitor is resumed.
 */
public class AppRunningMonitor {

    private static int resumedCount;

    private boolean started;
    private boolean resumed;

    public static AppRunningMonitor attach(Context context) {
        return new AppRunningMonitor(context);
    }

    private AppRunningMonitor(Context context) {
    }

    public void start() {
        started = true;
    }

    public synchronized void resume() {
        if (started && !resumed) {
            resumed = true;
            resumedCount++;
        }
    }

    public synchronized void pause() {
        if (resumed) {
            resumed = false;
            resumedCount--;
        }
    }

    public static synchronized boolean isRunningInBackground() {
        return resumedCount <= 0;
    }
}
