/*
 * Static accessor that returns the Gson instance supplied by GsonProvider.
 */
package app.attachment.parse;

import com.google.gson.Gson;
import json.gson.GsonProvider;

public class GsonHelper {

    public static Gson getGson() {
        return GsonProvider.getGson();
    }

}
