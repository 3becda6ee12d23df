/*
 * Small string helpers that turn millisecond counts into clock text or seconds text, and drop a
 * leading zero-hour part.
 */
package app.live.player;

import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * 根据毫秒数格式化时间
     *
     * @return 02:06
     */
    public static String formatDuration(long duration) {
        // Minutes are not wrapped at an hour. Example: 3726000 ms gives 62 minutes and 3726 - 3720
        // = 6 seconds, so the result is "62:06".
        String time = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
        return time;
    }

    //直播时间转换为秒
    public static String formatSeconds(long millis) {
        // The input is in milliseconds: 2500 gives "2.5".
        double result = millis / 1000.0;
        return String.valueOf(result);
    }

    public static String stripHourPrefix(String time) {
        // replaceFirst takes a regex and removes the first match, so "00:12:30" becomes "12:30".
        time = time.replaceFirst("00:", "");
        return time;
    }

    public static String[] stripHourPrefixes(String... times) {
        // A new array is returned; the input array is not changed.
        String[] stripedTimes = new String[times.length];
        for (int i = 0; i < times.length; i++) {
            stripedTimes[i] = times[i];
        }
        // strip only when every time starts with "00:"
        boolean hasHours = true;
        // With no arguments the check stays true, and an empty array comes back.
        for (String time : times) {
            if (time.indexOf("00:") != 0) {
                hasHours = false;
                break;
            }
        }
        // The all-or-nothing rule keeps a group aligned. Example: ("00:01:05", "00:12:30") becomes
        // ("01:05", "12:30"), but adding "01:00:00" to the group leaves all three unchanged.
        if (hasHours) {
            for (int i = 0; i < times.length; i++) {
                stripedTimes[i] = stripHourPrefix(times[i]);
            }
        }

        return stripedTimes;
    }

}
