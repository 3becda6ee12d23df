package com.elnoren.library.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the lists show them: a length of media (65000 ms gives "01:05") or the moment
 * something happened ("14:30" today, "03-18 14:30" this year, "2019-03-18 14:30" before).
 */
public class TimeFormatter {

    /** TT: two digits for each of hours, minutes and seconds, joined by colons. */
    public enum Format {
        TT
    }

    /** A length in milliseconds; hours show only when there are any or when units asks for 3. */
    public static String format(long millis, Format format, int units) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0 || units >= 3) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** A playing position in milliseconds. */
    public static String format(int millis) {
        return format(millis, Format.TT, 2);
    }

    public static String formatTime(int millis) {
        return format(millis, Format.TT, 2);
    }

    /** A moment (milliseconds since 1970). */
    public static String format(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    /** A moment given as text: milliseconds are formatted, any other text is shown as it is. */
    public static String format(String time) {
        if (time == null) {
            return "";
        }
        try {
            return format(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            return time;
        }
    }
}
