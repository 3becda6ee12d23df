package app.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web addresses in scanned text.
 */
public class UrlUtil {

    private static final Pattern SITE = Pattern.compile(
            "^((?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,})(?::\\d+)?(?:/\\S*)?$", Pattern.CASE_INSENSITIVE);

    /** The host of a web address written without its scheme ("www.example.com/a"), or null. */
    public static String parseSite(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = SITE.matcher(text.trim());
        return m.matches() ? m.group(1).toLowerCase() : null;
    }
}
