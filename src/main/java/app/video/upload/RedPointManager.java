package app.video.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.chat.EMClient;

import java.util.HashSet;
import java.util.Set;

/**
 * The group conversations that carry a red point (a marker without a count, such as a welcome
 * tip saved when the user joined a department group), kept in the app's preferences per user.
 */
public class RedPointManager {
    private static RedPointManager instance;
    private final SharedPreferences prefs;

    public static synchronized RedPointManager getInstance(Context context) {
        if (instance == null) {
            instance = new RedPointManager(context.getApplicationContext());
        }
        return instance;
    }

    private RedPointManager(Context context) {
        prefs = context.getSharedPreferences("conversation_red_point", Context.MODE_PRIVATE);
    }

    private String prefKey() {
        return "points_" + EMClient.getInstance().getCurrentUser();
    }

    public synchronized void addRedPoint(String conversationId) {
        Set<String> ids = new HashSet<>(prefs.getStringSet(prefKey(), new HashSet<String>()));
        ids.add(conversationId);
        prefs.edit().putStringSet(prefKey(), ids).apply();
    }

    public synchronized boolean hasRedPoint(String conversationId) {
        return prefs.getStringSet(prefKey(), new HashSet<String>()).contains(conversationId);
    }
}
