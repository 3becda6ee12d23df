/*
 * Makes text safe for storage by replacing each supplementary character, and each lone surrogate
 * unit, with its UTF-8 bytes percent-encoded inside double brackets, and turns those tokens back
 * into characters. For example, U+1F600 becomes "[[%F0%9F%98%80]]". Decoding leaves any bracketed
 * token that fails to decode unchanged.
 */
package app.group.dynamic.request;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlEmojiCodec {

    public static String encodeSupplementary(String input) throws UnsupportedEncodingException {
        //表情转换成十六进制标识编码
        Pattern pattern = Pattern.compile("([\\x{10000}-\\x{10ffff}\ud800-\udfff])");
        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            try {
                // URLEncoder output contains only letters, digits and escape sequences, so it
                // needs no quoting as a replacement string.
                matcher.appendReplacement(sb, "[[" + URLEncoder.encode(matcher.group(1), "UTF-8") + "]]");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw e;
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String decodeSupplementary(String input) throws UnsupportedEncodingException {
        //十六进制标识编码转换成表情
        Pattern pattern = Pattern.compile("\\[\\[(.*?)\\]\\]");

        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            try {
                String decode = URLDecoder.decode(matcher.group(1), "UTF-8");
                // Decoded text is quoted before appendReplacement, so a dollar sign or
                // backslash in it is kept literally.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(decode));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw e;
            } catch (IllegalArgumentException e) {
                // URLDecoder throws this on a malformed escape such as "%G1"; the whole original
                // token, brackets included, is copied back unchanged.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(0)));
            }
        }

        matcher.appendTail(sb);
        return sb.toString();
    }

}
