package app.media;

import app.util2.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of list rows: how long ago (just now, minutes, hours) or, when older, the date and time;
 * formatDate gives the day alone.
 */
public class TimeFormatter2 {

    public static String formatTime(long time) {
        return ImageLoader2.formatTime(time);
    }

    public static String format(long time) {
        return formatTime(time);
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
