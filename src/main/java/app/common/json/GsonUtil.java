package app.common.json;

import com.google.gson.Gson;

import json.gson.GsonProvider;

/**
 * The app's shared Gson (the one GsonProvider configures).
 */
public final class GsonUtil {

    private GsonUtil() {
    }

    public static Gson get() {
        return GsonProvider.getGson();
    }
}
