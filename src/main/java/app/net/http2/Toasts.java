package app.net.http2;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; nothing shows for a context that is gone or an empty message.
 */
public class Toasts {

    public static void show(Context context, CharSequence message) {
        if (context != null && !StringUtils3.isEmpty(message)) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showText(Context context, CharSequence message) {
        show(context, message);
    }

    public static void showRes(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }
}
