/*
 * Shows reader messages as short toasts, either from a string resource id or from ready text.
 */
package app.base.reader.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the book readers.
 */
public class ReaderToast {

    public static void showResource(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
