/*
 * Scans a spannable for e-mail addresses, then web addresses, then phone-like digit runs. Each
 * match that does not overlap a link already placed gets a clickable span. The text is changed in
 * place and returned. Every listener method falls back by default to onLinkClick.
 */
package app.net.http2;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes web addresses, phone numbers and e-mail addresses in a text clickable; the listener hears
 * which one was tapped.
 */
public class LinkifyUtil {

    /** Taps on links; override the ones to handle. */
    public interface LinkListener {
        default void onUrlClick(String url) {
            onLinkClick(url);
        }

        default void onPhoneClick(String phone) {
            onLinkClick(phone);
        }

        default void onEmailClick(String email) {
            onLinkClick(email);
        }

        /**
         * Empty by default, so taps do nothing unless the listener overrides a method.
         */
        default void onLinkClick(String link) {
        }
    }

    /**
     * The kind is stored in each span and decides which listener method a tap calls.
     */
    private static final int URL = 0;
    private static final int PHONE = 1;
    private static final int EMAIL = 2;

    public static Spannable addLinks(Spannable text, LinkListener listener) {
        // The cast selects the Integer overload; a bare null would be ambiguous with the String
        // one.
        return linkify(text, listener, (Integer) null);
    }

    /** linkColor: colour of the links, or null for the text's link colour. */
    public static Spannable linkify(Spannable text, LinkListener listener, Integer linkColor) {
        if (text == null) {
            return null;
        }
        // E-mails are matched first so their spans block later overlapping matches, such as a
        // domain inside an address that the web pattern would also fit.
        apply(text, Patterns.EMAIL_ADDRESS, EMAIL, listener, linkColor);
        apply(text, Patterns.WEB_URL, URL, listener, linkColor);
        // Matches an optional plus, then at least eight characters of digits, blanks or hyphens
        // that start and end with a digit, e.g. +86 10-1234-5678.
        apply(text, Pattern.compile("(\\+?\\d[\\d -]{6,}\\d)"), PHONE, listener, linkColor);
        return text;
    }

    /** urlPattern: the caller's own pattern of web addresses, used instead of the default one. */
    public static Spannable linkify(Spannable text, LinkListener listener, String urlPattern) {
        if (text == null) {
            return null;
        }
        apply(text, Patterns.EMAIL_ADDRESS, EMAIL, listener, null);
        // The caller's pattern is compiled on each call; a null or invalid pattern throws instead
        // of returning.
        apply(text, Pattern.compile(urlPattern), URL, listener, null);
        apply(text, Pattern.compile("(\\+?\\d[\\d -]{6,}\\d)"), PHONE, listener, null);
        return text;
    }

    private static void apply(Spannable text, Pattern pattern, final int kind, final LinkListener listener,
                              final Integer linkColor) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // Skips a match that overlaps an existing link span, so the pattern applied earlier
            // wins.
            if (text.getSpans(start, end, LinkSpan.class).length > 0) {
                continue;
            }
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
            text.setSpan(new LinkSpan(m.group(), kind, listener, linkColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    static class LinkSpan extends ClickableSpan {
        private final String link;
        private final int kind;
        private final LinkListener listener;
        private final Integer color;

        LinkSpan(String link, int kind, LinkListener listener, Integer color) {
            this.link = link;
            this.kind = kind;
            this.listener = listener;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            // With no listener the link is still drawn but does nothing when tapped.
            if (listener == null) {
                return;
            }
            if (kind == URL) {
                listener.onUrlClick(link);
            } else if (kind == PHONE) {
                listener.onPhoneClick(link);
            } else {
                // Any kind other than URL or PHONE is handled as an e-mail.
                listener.onEmailClick(link);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super sets the text's link colour and underline; a non-null colour then replaces
            // only the colour.
            super.updateDrawState(ds);
            if (color != null) {
                ds.setColor(color);
            }
        }
    }
}
