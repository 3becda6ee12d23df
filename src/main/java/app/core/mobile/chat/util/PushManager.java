package app.core.mobile.chat.util;

import android.util.LruCache;

import com.google.gson.JsonSyntaxException;

import json.JsonParser;

/**
 * Parses the tips that messages carry in their "chatMessageTip" attribute (red packets, joins,
 * revokes ...). Lists bind the same messages again and again, so each parsed tip is kept by its
 * JSON text; malformed JSON gives null.
 */
public class PushManager {
    private static PushManager instance;
    private final LruCache<String, Object> tips = new LruCache<>(200);

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T parseMessageTip(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        Object tip = tips.get(json);
        if (type.isInstance(tip)) {
            return (T) tip;
        }
        T parsed;
        try {
            parsed = JsonParser.getInstance().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
        if (parsed != null) {
            tips.put(json, parsed);
        }
        return parsed;
    }
}
