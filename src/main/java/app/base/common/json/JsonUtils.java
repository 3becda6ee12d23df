package app.base.common.json;

import com.google.gson.Gson;

import json.JsonParser;

/**
 * Object conversion through the app's shared Gson; a malformed text throws Gson's unchecked
 * JsonSyntaxException.
 */
public class JsonUtils {

    public static Gson getInstance() {
        return JsonParser.getInstance();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return JsonParser.getInstance().fromJson(json, type);
    }
}
