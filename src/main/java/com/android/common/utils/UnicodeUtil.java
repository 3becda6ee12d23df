package com.android.common.utils;

/**
 * Turns "\\uXXXX" escapes in a text (as some servers send names) into the characters; other text stays as it is.
 */
public class UnicodeUtil {

    public static String decodeUnicode(String text) {
        if (text == null || text.indexOf("\\u") < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u') {
                try {
                    sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException ignored) {
                    // not an escape: kept as written
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
