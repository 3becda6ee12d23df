/*
 * Maps a repeat interval in milliseconds to its localized label by exact comparison with whole-day
 * multiples; any value that is not exactly one of the five intervals, including null and 0, gets
 * the "never" label.
 */
package e.g.a0.f;

import android.content.Context;

import com.elnoren.reminder.R;

/**
 * Names the repeat interval of a reminder (0 = never; one day, week, two weeks, 30 days, 365 days).
 */
public class TimeFormatUtils {

    /**
     * 86,400,000 ms; e.g. 7 * ONE_DAY = 604,800,000 selects the one-week label, while three days
     * matches no branch and reads as never.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    public static String getRepeatText(Context context, Long repeat) {
        long value = repeat == null ? 0 : repeat;
        int name;
        if (value == ONE_DAY) {
            name = R.string.remind_everyday;
        } else if (value == 7 * ONE_DAY) {
            name = R.string.remind_one_week;
        } else if (value == 14 * ONE_DAY) {
            name = R.string.remind_two_weeks;
        } else if (value == 30 * ONE_DAY) {
            name = R.string.remind_one_mounth;
        } else if (value == 365 * ONE_DAY) {
            name = R.string.remind_one_year;
        } else {
            name = R.string.remind_never;
        }
        return context.getString(name);
    }

    public static String formatRemindTime(Context context, Long repeat) {
        // Gives the same result as getRepeatText.
        return getRepeatText(context, repeat);
    }
}
