package app.net.http2;

import android.widget.TextView;

/**
 * Text checks, and setting text that may be missing.
 */
public class TextHelper {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** Shows the text, or nothing for null. */
    public static void bindText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }
}
