package app.net.json;

import com.google.gson.Gson;

import json.gson.GsonProvider;

/**
 * The app's shared Gson for parsing server replies.
 */
public final class JsonParserProvider {

    private JsonParserProvider() {
    }

    public static Gson get() {
        return GsonProvider.getGson();
    }
}
