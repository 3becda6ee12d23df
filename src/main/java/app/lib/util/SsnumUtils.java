package app.lib.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util2.Md5Utils;

/**
 * Book numbers (ssnum) in book addresses, and the shelf key of a found book.
 */
public class SsnumUtils {

    private static final Pattern DIGITS = Pattern.compile("(\\d{6,})");

    /** The ssnum of a book address: its "ssnum"/"ssid" parameter, else the longest digit run of its file name; "" if none. */
    public static String getSsnum(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        for (String key : new String[]{"ssnum", "ssid"}) {
            String value = uri.isHierarchical() ? uri.getQueryParameter(key) : null;
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        String name = uri.getLastPathSegment() == null ? url : uri.getLastPathSegment();
        Matcher m = DIGITS.matcher(name);
        String best = "";
        while (m.find()) {
            if (m.group(1).length() > best.length()) {
                best = m.group(1);
            }
        }
        return best;
    }

    /** The shelf key of a found book: the md5 of its cover and book addresses. */
    public static String getBookKey(String coverUrl, String pdfUrl) {
        return Md5Utils.md5((coverUrl == null ? "" : coverUrl) + (pdfUrl == null ? "" : pdfUrl));
    }
}
