package app.net.http2;

import android.util.Patterns;
import android.util.SparseIntArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the marked-up runs in a text (an "@name" mention, up to the next blank) as a map from
 * each start offset to its end, and checks a few text formats (ISBN, phone, e-mail, URL).
 */
public class EmojiSpanParser {

    private static final Pattern MENTION = Pattern.compile("@[^@\\s\\u2005]+");
    private static final Pattern ISBN = Pattern.compile("^(97[89])?\\d{9}[\\dXx]$");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static SparseIntArray parse(CharSequence text) {
        SparseIntArray ranges = new SparseIntArray();
        if (text == null) {
            return ranges;
        }
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            ranges.put(m.start(), m.end());
        }
        return ranges;
    }

    public static SparseIntArray parseSpans(CharSequence text) {
        return parse(text);
    }

    public static SparseIntArray parseSpanRanges(CharSequence text) {
        return parse(text);
    }

    public static SparseIntArray parseRanges(CharSequence text) {
        return parse(text);
    }

    public static SparseIntArray parseEmojiSpans(CharSequence text) {
        return parse(text);
    }

    public static SparseIntArray getEmojiPositions(CharSequence text) {
        return parse(text);
    }

    public static SparseIntArray getAtRanges(CharSequence text) {
        return parse(text);
    }

    public static SparseIntArray findAtSpans(CharSequence text) {
        return parse(text);
    }

    /** The ISBN-10 or ISBN-13 in the text (hyphens and blanks dropped), or null. */
    public static String parseIsbn(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.replaceAll("[\\s-]", "");
        if (digits.toUpperCase().startsWith("ISBN")) {
            digits = digits.substring(4).replaceFirst("^:", "");
        }
        return ISBN.matcher(digits).matches() ? digits.toUpperCase() : null;
    }

    public static boolean isValidPhone(String number) {
        return number != null && PHONE.matcher(number.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isUrl(String s) {
        return s != null && Patterns.WEB_URL.matcher(s.trim()).matches();
    }
}
