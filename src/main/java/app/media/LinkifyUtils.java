/*
 * Turns text already set on a TextView into clickable spans with custom regexes, then installs
 * LinkMovementMethod so taps open them.
 */
package app.media;

import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

public class LinkifyUtils {


    /**
     * Optional http, https or ftp scheme, then a dotted IPv4 address with octets 0–255 or host
     * labels ending in a listed suffix, an optional port and an optional path.
     */
    public static final String URL_REGEX = "((http[s]{0,1}|ftp)://)?(((?:(?:25[0-5]|2[0-4]\\d|" +
            "((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(" +
            ":\\d+)?)|(([a-zA-Z0-9\\-]+\\.)+((hk)|(tw)|(cn\\.com)|(com\\.cn)|(com)|(top)|(cn)" +
            "|(wang)|(net)|(org)|(co)|(cc)|(me)|(pw)|(la)|(asia)|(biz)|(mobi)|(name)|(info)" +
            "|(tm)|(tv)|(tel)|(us)|(website)|(host)|(press)|(ren)|(im)))(:\\d+)?)(/[a-zA-Z0-9" +
            "\\.\\-~!@#$%^&#$%^&amp;*+?:_/=&lt;&gt;()]*)?";

    /**
     * 使TextView中的链接可被点击
     *
     * @param textView requires setText()
     */
    public static void linkifyUrls(TextView textView) {
        if (textView == null) {
            return;
        }
        Linkify.addLinks(textView, Pattern.compile(URL_REGEX), "http://");
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * 使TextView中的链接、邮箱、电话可被点击
     *
     * @param textView requires setText()
     */
    public static void linkifyAll(TextView textView) {
        if (textView == null) {
            return;
        }

        // 使电子邮件可点击
        Linkify.addLinks(textView,
                Pattern.compile("[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+"),
                "mailto:");

        // 使URL可点击
        Linkify.addLinks(textView, Pattern.compile(URL_REGEX), "http://");

        // 使电话可点击
        Linkify.addLinks(textView,
                Pattern.compile("[0-9](([0-9]*[/-]*)*)[0-9]"),
                "tel:",
                (s, start, end) -> {
                    // Only spans of 6 to 15 characters become tel: links, so "1234" stays plain
                    // while "010-12345678" (12 characters) is linked.
                    int len = end - start;
                    return len >= 6 && len <= 15;
                }, null);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
