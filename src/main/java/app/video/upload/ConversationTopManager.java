package app.video.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pinned conversations of the user, in their pinned order (the first one on top), kept in the
 * app's preferences per user. A pinned conversation gets a top value of 0 or more, the first the
 * highest; the others keep -1.
 */
public class ConversationTopManager {
    private static ConversationTopManager instance;
    private final SharedPreferences prefs;
    private final List<String> keys = new ArrayList<>();

    public static synchronized ConversationTopManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationTopManager(context.getApplicationContext());
        }
        return instance;
    }

    private ConversationTopManager(Context context) {
        prefs = context.getSharedPreferences("conversation_top", Context.MODE_PRIVATE);
        refresh();
    }

    private static String keyOf(ConversationInfo info) {
        return info.getType() + ":" + info.getId();
    }

    private String prefKey() {
        return "tops_" + EMClient.getInstance().getCurrentUser();
    }

    /** Reloads the pinned conversations of the current user. */
    public synchronized void refresh() {
        keys.clear();
        String stored = prefs.getString(prefKey(), "");
        if (!TextUtils.isEmpty(stored)) {
            keys.addAll(Arrays.asList(stored.split("\n")));
        }
    }

    private void store() {
        prefs.edit().putString(prefKey(), TextUtils.join("\n", keys)).apply();
    }

    /** Sets each conversation's top value from its pinned place. */
    public synchronized void applyTops(List<ConversationInfo> infos) {
        for (ConversationInfo info : infos) {
            int index = keys.indexOf(keyOf(info));
            info.setTop(index < 0 ? -1 : keys.size() - 1 - index);
        }
    }

    /** Pins a conversation on top of the pinned ones. */
    public synchronized void pin(ConversationInfo info) {
        keys.remove(keyOf(info));
        keys.add(0, keyOf(info));
        store();
        info.setTop(keys.size() - 1);
    }

    public synchronized void unpin(ConversationInfo info) {
        keys.remove(keyOf(info));
        store();
        info.setTop(-1);
    }

    /** Keeps the given conversations as the pinned ones, in the given order. */
    public synchronized void saveTopConversations(List<ConversationInfo> infos) {
        keys.clear();
        for (ConversationInfo info : infos) {
            keys.add(keyOf(info));
        }
        store();
        applyTops(infos);
    }
}
