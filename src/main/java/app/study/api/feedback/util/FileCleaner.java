package app.study.api.feedback.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the feedback screen keeps between visits: the id of the last message loaded, the unread
 * count, and the id of a message whose status report is still pending (0 when none).
 */
public class FileCleaner {

    private static final String PREFS = "feedback";
    private static final String KEY_LAST_LOAD_ID = "lastLoadId";
    private static final String KEY_UNREAD_COUNT = "unreadCount";
    private static final String KEY_PENDING_REPORT_ID = "pendingReportId";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The last loaded message id, "0" before the first load. */
    public static String getLastLoadId(Context context) {
        return prefs(context).getString(KEY_LAST_LOAD_ID, "0");
    }

    public static void saveLastLoadId(Context context, String lastLoadId) {
        prefs(context).edit().putString(KEY_LAST_LOAD_ID, lastLoadId).apply();
    }

    public static void setUnreadCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_UNREAD_COUNT, count).apply();
    }

    public static void savePendingReportId(Context context, int msgId) {
        prefs(context).edit().putInt(KEY_PENDING_REPORT_ID, msgId).apply();
    }

    public static int getPendingReportId(Context context) {
        return prefs(context).getInt(KEY_PENDING_REPORT_ID, 0);
    }
}
