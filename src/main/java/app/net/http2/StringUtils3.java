/*
 * Null-tolerant string helpers. Many methods are aliases that forward to isEmpty, isNull, isBlank,
 * TextUtils.equals, highlight or copyToClipboard, so each alias shares its target's rule. Beyond
 * those, it matches MIME patterns and URL schemes, clamps substrings, parses ints with 0 as
 * fallback, colours keyword matches in a Spannable, and resolves a content or file Uri to a path.
 */
package app.net.http2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * String checks and comparisons shared by the whole app.
 */
public class StringUtils3 {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isEmptyOrNull(CharSequence s) {
        return isEmpty(s);
    }

    /** Empty, or the text "null" that servers send for a missing value. */
    public static boolean isNull(String s) {
        // isEmpty runs first so s.trim() never meets null; the text is trimmed before the
        // case-insensitive compare, so " NULL " counts as null while "nil" does not.
        return isEmpty(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isEmptyValue(String s) {
        return isNull(s);
    }

    public static boolean hasValue(String s) {
        return !isNull(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isBlankValue(String s) {
        // Same as isNull, but whitespace-only text also counts; isBlank rules out null before trim
        // is reached.
        return isBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equal(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSame(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSameText(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSameString(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSameValue(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSameId(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSameUuid(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSameUser(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSamePhone(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isSamePath(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; a null on only one side gives false, since String.equalsIgnoreCase
        // returns false for a null argument.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEqualIgnoreCase(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** Whether a MIME type such as "image/png" matches a pattern such as "image/*". */
    public static boolean matches(String pattern, String value) {
        if (pattern == null || value == null) {
            return false;
        }
        if (pattern.endsWith("/*")) {
            return value.toLowerCase(Locale.ROOT).startsWith(pattern.substring(0, pattern.length() - 1).toLowerCase(Locale.ROOT));
        }
        // Without a wildcard the whole type must match, ignoring case.
        return pattern.equalsIgnoreCase(value);
    }

    public static boolean hasScheme(String url) {
        return url != null && url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("http://");
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("https://");
    }

    public static boolean isUrl(String url) {
        return isHttpUrl(url) || isHttpsUrl(url);
    }

    public static String substring(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        // Start is raised to 0 and end lowered to the length: ("hello", -2, 10) gives "hello".
        return s.substring(Math.max(0, start), Math.min(end, s.length()));
    }

    public static int toInt(String s) {
        // Surrounding blanks are allowed; null (its NullPointerException is caught too), empty or
        // non-numeric text gives 0.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Colours each occurrence of the keyword (case-insensitive) in the text. */
    public static <T extends Spannable> T highlight(T text, String keyword, int color) {
        if (text == null || isEmpty(keyword)) {
            return text;
        }
        // Searching a lowercased copy makes the match case-insensitive while the spans go on the
        // original text at the same offsets.
        String lower = text.toString().toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int from = lower.indexOf(key);
        while (from >= 0) {
            text.setSpan(new ForegroundColorSpan(color), from, from + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the current match, so overlapping matches are not
            // coloured: "aa" in "aaa" colours only the first two characters.
            from = lower.indexOf(key, from + key.length());
        }
        return text;
    }

    public static <T extends Spannable> T highlightKeyword(T text, String keyword, int color) {
        return highlight(text, keyword, color);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path; other Uris are looked up through the content
        // resolver's DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // Only the first row is read; no row, a null cursor or any exception gives null, and
            // the finally block closes the cursor in each case.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
