/*
 * Formats millisecond durations as zero-padded minutes and seconds; both formatters give the same
 * text for non-negative input, and neither caps minutes at 59.
 */
package app.valsazo.ui;

import java.util.concurrent.TimeUnit;

public class TimeFormatUtils {

    public static String formatMinutesSeconds(long millis) {
        // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so 02:05; 3700000 ms gives 61:40.
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public static String padTwoDigits(long number) {
        if (number < 10) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    public static String formatDuration(long durationMs) {
        // Integer division drops the leftover milliseconds, so 59999 ms becomes 00:59.
        long seconds = durationMs / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }


}
