/*
 * Rewrites each lowercase img tag in HTML into a div-wrapped ui-attachment element of attachment
 * type 2. For each tag, encode reads data-width and data-height and turns them into a style whose
 * bottom padding is the height as a percent of the width. The img's other attributes stay on the
 * inner element. decode always returns null, so there is no reverse step here.
 */
package app.attachment.layer.html;

import android.text.TextUtils;

import app.util2.CommonUtils2;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageAttachmentConverter implements HtmlConverter {


    /**
     * Padding is height as a percent of width; 400 by 300 gives 75.00%. A width of 0 or less
     * leaves out the height and padding.
     */
    public static String paddingStyle(int width, int height) {
        if (width <= 0) return "style=\\\\\"max-width:100%\\\\\"";
        float op = height * 100.f / width;
        // Locale.US keeps the decimal point a period, and %% prints a literal percent sign.
        return String.format(Locale.US, "style=\\\\\"max-width:100%%;height:0;padding-bottom:%.2f%%\\\\\"", op);
    }

    public static String typeAttribute(int type) {
        return String.format("atttype=\\\\\"%d\\\\\"", type);
    }

    @Override
    public String decode(String content) {
        return null;
    }

    private int parseHeight(String content) {
        // The greedy leading .* makes the last data-height in the tag win; no match leaves 0, and
        // a digit run beyond int range makes parseInt throw.
        String heightRegex = ".*data-height\\s*=\\s*\"(\\d+)\".*?";
        Matcher matcher = Pattern.compile(heightRegex).matcher(content);
        int height = 0;
        if (matcher.find()) {
            String value = matcher.group(1).trim();
            if (TextUtils.isDigitsOnly(value)) {
                height = Integer.parseInt(value);
            }
        }
        return height;
    }

    private int parseWidth(String content) {
        // Same rule as parseHeight: the last data-width wins, and 0 when absent.
        String widthRegex = ".*data-width\\s*=\\s*\"(\\d+)\".*?";
        Matcher matcher = Pattern.compile(widthRegex).matcher(content);
        int width = 0;
        if (matcher.find()) {
            String value = matcher.group(1).trim();
            if (TextUtils.isDigitsOnly(value)) {
                width = Integer.parseInt(value);
            }
        }
        return width;
    }

    @Override
    public String encode(String content) {
        if (CommonUtils2.isEmpty(content)) return "";
        String regex = "<img[^>]*?>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String imgTag = matcher.group();
            int width = parseWidth(imgTag);
            int height = parseHeight(imgTag);
            String attrs = paddingStyle(width, height);
            String attrs2 = typeAttribute(2);
            // Replacing <img keeps the tag's own attributes, and the doubled backslashes in the
            // style become single ones once appendReplacement reads the text.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(imgTag).replace("<img", "<div " + attrs + attrs2 + "><ui-attachment")
                    + "</ui-attachment></div>");
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

}
