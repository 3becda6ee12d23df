package app.video.upload;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Unread states by tag (a red packet's id: 0 not opened yet, else its status), kept in the app's
 * preferences.
 */
public class UnreadCountManager {
    private static UnreadCountManager instance;
    private final SharedPreferences prefs;

    public static synchronized UnreadCountManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnreadCountManager(context.getApplicationContext());
        }
        return instance;
    }

    private UnreadCountManager(Context context) {
        prefs = context.getSharedPreferences("unread_count", Context.MODE_PRIVATE);
    }

    public int getUnreadCount(String tag) {
        return prefs.getInt(tag, 0);
    }

    public void setUnreadCount(String tag, int count) {
        prefs.edit().putInt(tag, count).apply();
    }
}
