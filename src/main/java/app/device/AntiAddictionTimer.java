/*
 * Counts down a configured usage limit while the app's activities are in the foreground. When the
 * limit runs out, AlarmManager delivers a broadcast to AntiAddictionStateReceive. A lifecycle
 * callback, added by registerListener, restarts the countdown on every activity start or resume
 * and cancels it on every stop. The single shared instance holds startTime, which scheduleAlarm
 * sets and cancelAlarm zeroes, so getElapsedTime reports how far the current countdown has run.
 */
package app.device;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.AlarmManagerCompat;

import com.elnoren.mobile.study.app.AntiAddictionStateReceive;

import app.lifecycle.ActivityCallbacks;
import app.lifecycle.AppManager;
import app.settings.mode.antiaddiction.AntiAddictionConfig;

public class AntiAddictionTimer {

    /**
     * Scheduling and cancelling share this code, so both build the PendingIntent for the same
     * broadcast.
     */
    public static final int ALARM_REQUEST_CODE = 0xa0a9;

    /**
     * Start of the running countdown in elapsed-realtime milliseconds, which wall-clock changes do
     * not move; 0 means no countdown is running.
     */
    public long startTime = SystemClock.elapsedRealtime();

    /**
     * Errors are only printed, so a failing alarm call never breaks the activity's own lifecycle
     * dispatch.
     */
    public ActivityCallbacks lifecycleListener = new ActivityCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            try {
                scheduleAlarm(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            try {
                cancelAlarm(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                scheduleAlarm(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    public AntiAddictionTimer() {
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation thread-safe.
     */
    public static class InstanceHolder {
        public static final AntiAddictionTimer INSTANCE = new AntiAddictionTimer();
    }

    public static AntiAddictionTimer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void registerListener() {
        AppManager.getInstance().addActivityCallback(lifecycleListener);
    }

    // Restarts the countdown; the alarm fires once the configured time has elapsed
    private void scheduleAlarm(Context context) {
        // Cancelling first also zeroes startTime, so a disabled mode or a non-positive timeout
        // leaves no countdown running.
        cancelAlarm(context);
        if (!AntiAddictionConfig.getInstance().isEnabled(context)) {
            return;
        }
        // The timeout is added to elapsedRealtime, so it is in milliseconds: 1800000 fires 30
        // minutes after this call.
        long timeout = AntiAddictionConfig.getInstance().getTimeout(context);
        if (timeout <= 0) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Exact and allowed while idle, so Doze does not postpone it; the WAKEUP type wakes a
        // sleeping device.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeout, createPendingIntent(context));
    }

    public long getElapsedTime() {
        // With startTime 10000 and the clock at 70000, this returns 60000.
        if (startTime <= 0) {
            return 0;
        }
        return SystemClock.elapsedRealtime() - startTime;
    }

    public void cancelAlarm(Context context) {
        startTime = 0;
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createPendingIntent(context));
    }

    private PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, AntiAddictionStateReceive.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
