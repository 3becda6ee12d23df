/*
 * Aliases that show a short toast: the CharSequence forms forward to Toasts.show and the
 * resource-id forms to Toasts.showRes, which looks up the string first. Toasts skips a null
 * context or an empty message, so callers need no checks.
 */
package app.net.http2;

import android.content.Context;

/**
 * Short toasts under the names the screens use.
 */
public class ToastUtil {

    public static void show(Context context, CharSequence message) {
        Toasts.show(context, message);
    }

    public static void showTip(Context context, CharSequence message) {
        Toasts.show(context, message);
    }

    public static void showMessage(Context context, CharSequence message) {
        Toasts.show(context, message);
    }

    public static void showText(Context context, CharSequence message) {
        Toasts.show(context, message);
    }

    public static void showToast(Context context, CharSequence message) {
        Toasts.show(context, message);
    }

    public static void showToast(Context context, int resId) {
        Toasts.showRes(context, resId);
    }

    public static void showRes(Context context, int resId) {
        Toasts.showRes(context, resId);
    }
}
