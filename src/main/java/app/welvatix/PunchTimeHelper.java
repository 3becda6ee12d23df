package app.welvatix;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The times that can be chosen for automatic punching: a window for the work punch (07:00 to
 * 10:00) and one for the off-work punch (17:00 to 21:00), every half hour. Values are stored as
 * "HH:mm" and shown as they are.
 */
public class PunchTimeHelper {

    private static List<String> halfHours(int fromHour, int toHour) {
        List<String> list = new ArrayList<>();
        for (int minutes = fromHour * 60; minutes <= toHour * 60; minutes += 30) {
            list.add(String.format(java.util.Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60));
        }
        return list;
    }

    public static List<String> getWorkStartValues(Context context) {
        return halfHours(7, 9);
    }

    public static List<String> getWorkEndValues(Context context) {
        return halfHours(8, 10);
    }

    public static List<String> getOffWorkStartValues(Context context) {
        return halfHours(17, 19);
    }

    public static List<String> getOffWorkEndValues(Context context) {
        return halfHours(18, 21);
    }

    public static List<String> getWorkStartTexts(Context context) {
        return getWorkStartValues(context);
    }

    public static List<String> getWorkEndTexts(Context context) {
        return getWorkEndValues(context);
    }

    public static List<String> getOffWorkStartTexts(Context context) {
        return getOffWorkStartValues(context);
    }

    public static List<String> getOffWorkEndTexts(Context context) {
        return getOffWorkEndValues(context);
    }

    /**
     * The default of one end of a window: the earliest start and the latest end.
     *
     * @param work  the work window (else the off-work window)
     * @param start the start of the window (else its end)
     */
    public static String getPunchTime(Context context, boolean work, boolean start) {
        List<String> values = work
                ? (start ? getWorkStartValues(context) : getWorkEndValues(context))
                : (start ? getOffWorkStartValues(context) : getOffWorkEndValues(context));
        return start ? values.get(0) : values.get(values.size() - 1);
    }

    /** The position of value in the list, or 0 when it is not there. */
    public static int indexOf(String value, List<String> values) {
        int index = values.indexOf(value);
        return index < 0 ? 0 : index;
    }

    /** The text at index, or "" when index is out of the list. */
    public static String getTextAt(int index, List<String> texts) {
        return index >= 0 && index < texts.size() ? texts.get(index) : "";
    }
}
