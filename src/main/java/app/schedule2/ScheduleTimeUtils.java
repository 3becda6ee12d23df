package app.schedule2;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Times of to-do items: how a time is shown, and the time a title names ("明天 9点", "5月1日 14:30",
 * "2024-05-01 10:00"), so that a to-do gets a time from its title.
 */
public class ScheduleTimeUtils {

    private static final Pattern DAY_WORD = Pattern.compile("(今天|明天|后天)");
    private static final Pattern FULL_DATE = Pattern.compile("(\\d{4})[-/.年](\\d{1,2})[-/.月](\\d{1,2})日?");
    private static final Pattern MONTH_DAY = Pattern.compile("(\\d{1,2})月(\\d{1,2})[日号]");
    private static final Pattern CLOCK = Pattern.compile("(\\d{1,2})(?::|：|点)(\\d{1,2})?(?:分)?");

    public static String formatTime(Context context, long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        String pattern = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(then.getTime());
    }

    /**
     * The time the text names: a date (today when only a clock time or a day word is given) and a
     * clock time (9:00 when only a date is given). Throws ParseException when the text names none.
     */
    public static long parseTime(String text) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        boolean found = false;
        String rest = text;
        Matcher m = FULL_DATE.matcher(text);
        if (m.find()) {
            cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
            rest = text.substring(m.end());
            found = true;
        } else if ((m = MONTH_DAY.matcher(text)).find()) {
            cal.set(Calendar.MONTH, Integer.parseInt(m.group(1)) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2)));
            rest = text.substring(m.end());
            found = true;
        } else if ((m = DAY_WORD.matcher(text)).find()) {
            String word = m.group(1);
            cal.add(Calendar.DAY_OF_MONTH, "明天".equals(word) ? 1 : "后天".equals(word) ? 2 : 0);
            rest = text.substring(m.end());
            found = true;
        }
        Matcher clock = CLOCK.matcher(rest);
        if (clock.find()) {
            int hour = Integer.parseInt(clock.group(1));
            int minute = clock.group(2) == null ? 0 : Integer.parseInt(clock.group(2));
            if (hour < 24 && minute < 60) {
                if (rest.contains("下午") || rest.contains("晚上")) {
                    hour = hour < 12 ? hour + 12 : hour;
                }
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                return cal.getTimeInMillis();
            }
        }
        if (!found) {
            throw new ParseException(text, 0);
        }
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTimeInMillis();
    }
}
