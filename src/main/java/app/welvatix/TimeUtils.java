package app.welvatix;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of the attendance screens: request dates, punch and schedule times, months.
 */
public class TimeUtils {

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** 2024-05-01 14:03:09 */
    /** The current time in milliseconds, the one a punch record is stamped with. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Today at the given time of day ("08:30"); 0 when the text is no time. */
    public static long parseTime(String time) {
        try {
            String[] parts = time.trim().split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Today's date formatted with the given time of day ("08:30"), read back as a time; 0 when it is no time. */
    public static long parseFormattedTime(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date date = format.parse(formatDate(now()) + " " + time.trim());
            return date != null ? date.getTime() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String format(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** The day of a time, 2024-05-01. */
    public static String formatDate(long time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }

    /** 2024-05-01 14:03:09 */
    public static String formatDateTime(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** The clock time of a punch, 14:03. */
    public static String formatClockTime(long time) {
        return format(time, "HH:mm");
    }

    public static String formatTime(long time) {
        return format(time, "HH:mm");
    }

    /** A schedule time as hours and minutes: "09:00:00" gives "09:00"; other text stays as it is. */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        return time.matches("\\d{1,2}:\\d{2}:\\d{2}") ? time.substring(0, time.lastIndexOf(':')) : time;
    }

    public static String formatSettingTime(String time) {
        return formatTime(time);
    }

    /** The month of a time, 2024-05. */
    public static String formatMonth(long time) {
        return format(time, "yyyy-MM");
    }

    public static String formatPreviousMonth(Context context, CalendarDay day) {
        return shiftedMonth(day, -1);
    }

    public static String formatNextMonth(Context context, CalendarDay day) {
        return shiftedMonth(day, 1);
    }

    private static String shiftedMonth(CalendarDay day, int months) {
        Calendar calendar = day.getCalendar();
        calendar.add(Calendar.MONTH, months);
        return formatMonth(calendar.getTimeInMillis());
    }

    /** Today, 2024-05-01. */
    public static String getCurrentDate() {
        return formatDate(System.currentTimeMillis());
    }

    /** The day of the week of a time as Calendar counts it (1 Sunday to 7 Saturday). */
    public static int getDayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isToday(long time) {
        return formatDate(time).equals(getCurrentDate());
    }
}
