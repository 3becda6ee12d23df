package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import json.gson.GsonProvider;

/**
 * The app's shared Gson, configured by {@link GsonProvider}.
 */
public class JsonParser {

    public String toJson(Object src) {
        return getInstance().toJson(src);
    }

    public static Gson getInstance() {
        return GsonProvider.getGson();
    }

    public static Gson get() {
        return getInstance();
    }

    public static Gson getGson() {
        return getInstance();
    }

    public static Gson getParser() {
        return getInstance();
    }

    public static Gson getSerializer() {
        return getInstance();
    }

    /** JSON text that arrived wrapped in a JSON string ("{\"a\":1}") unwrapped; any other text unchanged. */
    public static String normalizeJson(String json) {
        if (json != null && json.trim().startsWith("\"")) {
            try {
                return getInstance().fromJson(json, String.class);
            } catch (RuntimeException e) {
                return json;
            }
        }
        return json;
    }

    public static <T> T fromJson(String json, Type type) {
        return getInstance().fromJson(json, type);
    }
}
