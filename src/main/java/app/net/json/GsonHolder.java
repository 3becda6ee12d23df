package app.net.json;

import com.google.gson.Gson;

/**
 * The one Gson instance of the resource and home-page code.
 */
public class GsonHolder {

    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }

    public static Gson getGson() {
        return GSON;
    }
}
