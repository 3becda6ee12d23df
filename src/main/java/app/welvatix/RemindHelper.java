package app.welvatix;

import android.content.Context;

import com.elnoren.mobile.wifi.bean.RemindInfo;

import java.util.Calendar;

/**
 * Works out when a punch reminder fires next: at its time of day (remindTime), on the days its
 * looper type allows (every day, Monday to Friday, or the week days listed in repeat, 1 = Monday).
 */
public class RemindHelper {

    /**
     * The reminder with its next happenTime, or null when nothing changes: it is turned off, or
     * (without forceReset) its next time is still ahead.
     */
    public static RemindInfo resolveRemindInfo(boolean forceReset, Context context, RemindInfo remindInfo) {
        if (remindInfo == null || remindInfo.getOpen() == 0) {
            return null;
        }
        long now = TimeUtils.now();
        if (!forceReset && remindInfo.getHappenTime() > now) {
            return null;
        }
        long next = nextHappenTime(remindInfo, now);
        if (next <= 0) {
            return null;
        }
        remindInfo.setHappenTime(next);
        return remindInfo;
    }

    /** The first time after now at the reminder's time of day on an allowed day (0 when no day is allowed). */
    public static long nextHappenTime(RemindInfo remindInfo, long now) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(remindInfo.getRemindTime());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            if (day.getTimeInMillis() > now && isAllowed(remindInfo, day)) {
                return day.getTimeInMillis();
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0;
    }

    private static boolean isAllowed(RemindInfo remindInfo, Calendar day) {
        int weekDay = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 = Monday ... 7 = Sunday
        if (remindInfo.getLooperType() == RemindInfo.Looper.EVERY_DAY.ordinal()) {
            return true;
        }
        if (remindInfo.getLooperType() == RemindInfo.Looper.EVERY_WORKING_DAY.ordinal()) {
            return weekDay <= 5;
        }
        String repeat = remindInfo.getRepeat();
        if (repeat == null) {
            return false;
        }
        for (String d : repeat.split(",")) {
            if (d.trim().equals(String.valueOf(weekDay))) {
                return true;
            }
        }
        return false;
    }
}
