package app.core.main.attendance.date;

import java.util.Calendar;

/**
 * Today's date parts for the attendance calendars (months count from 1).
 */
public class CalendarUtils {

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static int getYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    public static int getMonth() {
        return getCalendar().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentYear() {
        return getYear();
    }

    public static int getCurrentMonth() {
        return getMonth();
    }

    /** The start of a day (month from 1) in milliseconds. */
    public static long getDateMillis(int year, int month, int day) {
        Calendar calendar = getCalendar();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }
}
