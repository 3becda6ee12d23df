package app.video.upload.media;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads parameters out of the JSON that a group chat keeps in its description.
 */
public class MediaUtils {

    /** The value of the key in the JSON text, or null when the text is no JSON or lacks the key. */
    public static String getParam(String json, String key) {
        try {
            JSONObject obj = new JSONObject(json);
            return obj.has(key) ? obj.optString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
