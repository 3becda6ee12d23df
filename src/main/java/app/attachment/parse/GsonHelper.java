package app.attachment.parse;

import e.p.c.e_2;
import json.gson.GsonProvider;

public class GsonHelper {

    /**
     * Returns the shared instance from GsonProvider rather than building a new one per call.
     */
    public static e_2 getGson() {
        return GsonProvider.getGson();
    }

}
