package app.main.mobile.media;

import android.util.Base64;

/**
 * Encodes file bytes (e.g. a captured face photo) as Base64 text for a request field.
 */
public class ResourceManager {

    /** One line of Base64, no line breaks. */
    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
