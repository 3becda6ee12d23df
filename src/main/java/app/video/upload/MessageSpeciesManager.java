package app.video.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.mobile.chat.MessageSpecies;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.net.util.HttpHelper;
import app.study.mobile.chat.event.ConversationUpdateEvent;
import json.JsonParser;

/**
 * The kinds of notification the message list shows as entries (message species) and their unread
 * counts. The list comes from the server and is kept in the app's preferences; the inbox (type 3,
 * notices) is always there. Counts change as messages are read and are posted to the lists.
 */
public class MessageSpeciesManager {
    public static final int TYPE_INBOX = 3;
    public static final int TYPE_REMIND = 13;
    private static final String SPECIES_URL = "https://message.example/api/message/species";
    private static final String KEY = "message_species";

    private static MessageSpeciesManager instance;
    private static final List<MessageSpecies> species = new ArrayList<>();
    private static MessageSpecies inbox;
    private static boolean loaded;

    private final Context context;
    private final SharedPreferences prefs;

    public static synchronized MessageSpeciesManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageSpeciesManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Forgets the species of the user who logged out. */
    public static synchronized void reset() {
        species.clear();
        inbox = null;
        loaded = false;
    }

    public MessageSpeciesManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        load();
    }

    private void load() {
        synchronized (MessageSpeciesManager.class) {
            if (loaded) {
                return;
            }
            loaded = true;
            parse(prefs.getString(KEY, null));
        }
    }

    /** Reads a species list (JSON array); the inbox is taken out of it. */
    private static void parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<MessageSpecies> list = JsonParser.getInstance().fromJson(json, new TypeToken<List<MessageSpecies>>() {
        }.getType());
        if (list == null) {
            return;
        }
        species.clear();
        for (MessageSpecies s : list) {
            if (s == null) {
                continue;
            }
            if (s.getType() == TYPE_INBOX) {
                inbox = s;
            } else {
                species.add(s);
            }
        }
    }

    private void save() {
        List<MessageSpecies> all = new ArrayList<>(species);
        if (inbox != null) {
            all.add(inbox);
        }
        prefs.edit().putString(KEY, JsonParser.getInstance().toJson(all)).apply();
        EventBus.getDefault().post(new ConversationUpdateEvent());
    }

    public synchronized List<MessageSpecies> getSpeciesList() {
        return new ArrayList<>(species);
    }

    public synchronized MessageSpecies getInboxSpecies() {
        if (inbox == null) {
            inbox = JsonParser.getInstance().fromJson("{\"type\":3}", MessageSpecies.class);
        }
        return inbox;
    }

    public synchronized MessageSpecies findSpeciesByUniqueId(String uniqueId) {
        for (MessageSpecies s : species) {
            if (TextUtils.equals(s.getUniqueId(), uniqueId) || TextUtils.equals(String.valueOf(s.getId()), uniqueId)) {
                return s;
            }
        }
        return null;
    }

    private List<MessageSpecies> ofType(int type) {
        List<MessageSpecies> out = new ArrayList<>();
        if (type == TYPE_INBOX) {
            out.add(getInboxSpecies());
        }
        for (MessageSpecies s : species) {
            if (s.getType() == type) {
                out.add(s);
            }
        }
        return out;
    }

    /** Unread messages of every species, the inbox included. */
    public synchronized int getTotalUnread() {
        int total = getInboxSpecies().getNoRead();
        for (MessageSpecies s : species) {
            if (s.getShowNum() == 1) {
                total += s.getNoRead();
            }
        }
        return total;
    }

    /** Unread reminders. */
    public synchronized int getRemindCount() {
        int count = 0;
        for (MessageSpecies s : ofType(TYPE_REMIND)) {
            count += s.getNoRead();
        }
        return count;
    }

    /** Changes the inbox's unread count by count (up when increase), not below 0. */
    public void updateUnreadCount(int count, boolean increase) {
        subtractUnread(TYPE_INBOX, increase ? -count : count);
    }

    /** Takes count from the unread count of the species of a type, not below 0. */
    public synchronized void subtractUnread(int type, int count) {
        for (MessageSpecies s : ofType(type)) {
            s.setNoRead(Math.max(0, s.getNoRead() - count));
        }
        save();
    }

    public void subtractUnreadCount(int type, int count) {
        subtractUnread(type, count);
    }

    public void consumeUnread(int type) {
        subtractUnread(type, 1);
    }

    public void decrementUnreadCount(int type) {
        subtractUnread(type, 1);
    }

    public void adjustUnread(int count, boolean increase) {
        subtractUnread(TYPE_INBOX, increase ? -count : count);
    }

    /** Changes the inbox's unread count by count (up when increase). */
    public void adjustChatUnread(int count, boolean increase) {
        subtractUnread(TYPE_INBOX, increase ? -count : count);
    }

    public synchronized void clearUnreadByType(int type) {
        for (MessageSpecies s : ofType(type)) {
            s.setNoRead(0);
        }
        save();
    }

    public synchronized void clearUnreadByIds(List<String> ids) {
        for (String id : ids) {
            MessageSpecies s = findSpeciesByUniqueId(id);
            if (s != null) {
                s.setNoRead(0);
            }
        }
        save();
    }

    public synchronized void clearAllUnread() {
        getInboxSpecies().setNoRead(0);
        for (MessageSpecies s : species) {
            s.setNoRead(0);
        }
        save();
    }

    /** A message of the species was read. */
    public synchronized void decrementUnread(String uniqueId) {
        MessageSpecies s = findSpeciesByUniqueId(uniqueId);
        if (s != null) {
            s.setNoRead(Math.max(0, s.getNoRead() - 1));
            save();
        }
    }

    /** A message of the species was deleted: one less message, and one less unread if it was unread. */
    public synchronized void markSpeciesRead(String uniqueId, boolean wasRead) {
        MessageSpecies s = findSpeciesByUniqueId(uniqueId);
        if (s != null) {
            s.setAllCount(Math.max(0, s.getAllCount() - 1));
            if (!wasRead) {
                s.setNoRead(Math.max(0, s.getNoRead() - 1));
            }
            save();
        }
    }

    /** The entry of a species was opened. */
    public void markRead(String uniqueId) {
        MessageSpecies s = findSpeciesByUniqueId(uniqueId);
        if (s != null) {
            synchronized (this) {
                s.setNoRead(0);
            }
            save();
        }
    }

    /** The notices changed: the lists show the inbox's new count. */
    public void updateChatSpecies() {
        save();
    }

    /** Loads the kept list again, in the background. */
    public void loadSyncCountAsync() {
        new Thread(() -> {
            synchronized (MessageSpeciesManager.class) {
                parse(prefs.getString(KEY, null));
            }
            EventBus.getDefault().post(new ConversationUpdateEvent());
        }).start();
    }

    /** Fetches the species list and counts from the server in the background (after 3 s unless now). */
    public void syncFromServer(final boolean now) {
        Runnable sync = () -> {
            try {
                JSONObject json = new JSONObject(HttpHelper.get(SPECIES_URL));
                if (json.optInt("result") == 1 && json.optJSONArray("data") != null) {
                    synchronized (MessageSpeciesManager.class) {
                        parse(json.getJSONArray("data").toString());
                    }
                    save();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        new Thread(() -> {
            if (!now) {
                SystemClock.sleep(3000);
            }
            sync.run();
        }).start();
    }
}
