/*
 * Both getters delegate to GsonProvider.getGson and differ only in name.
 */
package json;

import com.google.gson.Gson;

import json.gson.GsonProvider;

/**
 * The app's shared Gson.
 */
public class JsonHelper {

    public static Gson getInstance() {
        return GsonProvider.getGson();
    }

    public static Gson getParser() {
        return GsonProvider.getGson();
    }
}
