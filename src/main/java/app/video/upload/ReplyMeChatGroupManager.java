package app.video.upload;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of each group chat that reply to the user (by message id, oldest first), so the
 * conversation list can mark the chat "replied to me"; kept in the app's preferences.
 */
public class ReplyMeChatGroupManager {
    private static final String KEY = "ReplyMeChatGroups";
    private static ReplyMeChatGroupManager instance;
    private final SharedPreferences prefs;
    private final Map<String, List<String>> groups = new LinkedHashMap<>();

    public static synchronized ReplyMeChatGroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReplyMeChatGroupManager(context.getApplicationContext());
        }
        return instance;
    }

    private ReplyMeChatGroupManager(Context context) {
        prefs = context.getSharedPreferences("reply_me", Context.MODE_PRIVATE);
        try {
            JSONObject json = new JSONObject(prefs.getString(KEY, "{}"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String groupId = it.next();
                JSONArray ids = json.getJSONArray(groupId);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < ids.length(); i++) {
                    list.add(ids.getString(i));
                }
                groups.put(groupId, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void save() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, List<String>> e : groups.entrySet()) {
                json.put(e.getKey(), new JSONArray(e.getValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(KEY, json.toString()).apply();
    }

    public synchronized void addMember(String groupId, String msgId) {
        List<String> list = groups.get(groupId);
        if (list == null) {
            list = new ArrayList<>();
            groups.put(groupId, list);
        }
        if (!list.contains(msgId)) {
            list.add(msgId);
            save();
        }
    }

    public synchronized List<String> getMembers(String groupId) {
        List<String> list = groups.get(groupId);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** The latest reply to the user in the group, or null. */
    public synchronized String getLastMember(String groupId) {
        List<String> list = groups.get(groupId);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized void removeMember(String groupId, String msgId) {
        List<String> list = groups.get(groupId);
        if (list != null && list.remove(msgId)) {
            if (list.isEmpty()) {
                groups.remove(groupId);
            }
            save();
        }
    }

    public synchronized void removeGroup(String groupId) {
        if (groups.remove(groupId) != null) {
            save();
        }
    }
}
