package app.net.http2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small string helpers.
 */
public class StringUtils2 {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** A value as an int: numbers directly, text parsed; 0 when it is none. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Null becomes "", and surrounding blanks are dropped. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    public static String join(Object[] items, String separator) {
        return items == null ? "" : TextUtils.join(separator, items);
    }

    /** A JSON text with a result code, its message and a detail. */
    public static String buildResult(int code, String message, String detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", message);
            json.put("detail", detail);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }
}
