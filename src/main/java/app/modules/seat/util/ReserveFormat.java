package app.modules.seat.util;

import com.elnoren.reserveseat.model.ReserveInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of a seat reservation: its time ("2024-05-06 08:00-10:00") and its place (room and seat).
 */
public class ReserveFormat {

    /** The day and hours of a reservation from start to end (ms since the epoch). */
    public static String formatTime(long start, long end) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return day.format(new Date(start)) + "-" + hour.format(new Date(end));
    }

    /** The room of the reservation and its seat number. */
    public static String formatAddress(ReserveInfo info) {
        String room = info.getRoomName() == null ? "" : info.getRoomName();
        return room + " " + info.getSnumber();
    }
}
