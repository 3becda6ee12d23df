package app.common.util;

import android.text.TextUtils;

/**
 * Checks on user puids (the numeric person ids the server sends as text).
 */
public class PuidUtils {

    public static boolean isEmpty(String puid) {
        return puid == null || puid.trim().length() == 0;
    }

    public static boolean isEqual(String puid1, String puid2) {
        return TextUtils.equals(puid1, puid2);
    }
}
