/*
 * Formats a count of seconds as zero-padded clock-style text.
 */
package app.time;

public class DurationFormatter {

    /**
     * Gives MM:SS with minutes wrapped modulo 60, so hours are dropped: 3725 seconds is 62 minutes
     * and 5 seconds, which prints as 02:05.
     */
    public static String formatDuration(long totalSeconds) {
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds - minutes * 60;
        if (seconds >= 60) {
            seconds = seconds % 60;
            minutes += seconds / 60;
        }
        if (minutes >= 60) {
            minutes = minutes % 60;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes));
        sb.append(":");
        sb.append(seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds));
        return sb.toString();
    }

    /**
     * Puts ' after minutes and '' after seconds, leaving out minutes when there are none: 75 gives
     * 01'15'' and 45 gives 45''. Minutes also wrap modulo 60.
     */
    public static String formatShortDuration(int duration) {
        int minute = duration / 60;
        int second = duration - minute * 60;
        StringBuilder sb = new StringBuilder();
        if (minute != 0){
            if (second >= 60) {
                second = second % 60;
                minute += second / 60;
            }
            if (minute >= 60) {
                minute = minute % 60;
            }
            sb.append(minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute));
            sb.append("'");
            sb.append(second < 10 ? "0" + String.valueOf(second) : String.valueOf(second));
        } else {
            // Here minute is always 0, so only the padded seconds are written.
            sb.append(minute == 0 ? (second < 10 ? "0" + String.valueOf(second) : String.valueOf(second)) : "");
        }
        sb.append("''");
        return sb.toString();
    }
}
