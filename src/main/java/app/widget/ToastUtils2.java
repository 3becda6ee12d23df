/*
 * Shows toasts with a custom layout, placed at the bottom 36 dp up by default. Every overload ends
 * in the six-argument showToast, which can skip empty text, swallows any error and calls makeToast
 * to inflate the view and set its position and duration. The many short-named methods are aliases
 * for the short or long text toast, and showNoNetwork and its aliases show one fixed message.
 */
package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.library.R;

import app.speech.ScreenUtils;

public class ToastUtils2 {
    public static void showToast(Context context, int messageResId) {
        // The string is looked up before the try in the final overload, so a bad id or a null
        // context throws to the caller here.
        showToast(context, context.getString(messageResId));
    }

    public static void showToast(Context context, CharSequence msg) {
        // Short duration with ignoreEmpty false, so null or empty text still shows an empty toast.
        showToast(context, msg, Toast.LENGTH_SHORT);     
    }

    public static void showToast(Context context, int messageResId, boolean ignoreEmpty) {
        showToast(context, context.getString(messageResId), ignoreEmpty);     
    }

    public static void showToast(Context context, CharSequence msg, boolean ignoreEmpty) {
        showToast(context, msg, Toast.LENGTH_SHORT, ignoreEmpty);     
    }
    
    public static void showToast(Context context, CharSequence msg, int duration) {
        showToast(context, msg, duration, false);     
    }
    
    public static void showToast(Context context, CharSequence msg, int duration, boolean ignoreEmpty) {
        int gravity = Gravity.BOTTOM;
        // Converts 36 dp with the display density; for example, density 3.0 gives 108 px. With a
        // null context dpToPx returns 36, and makeToast then fails inside the catch, so nothing is
        // shown.
        int dashHeight = ScreenUtils.dpToPx(context, 36.0F);
        showToast(context, msg, duration, ignoreEmpty, gravity, dashHeight);
    }

    public static void showToast(Context context, CharSequence msg, int duration, boolean ignoreEmpty, int gravity, int dashHeight) {
        // Only when ignoreEmpty is true are null and empty texts skipped; otherwise an empty toast
        // appears.
        if (ignoreEmpty && (msg == null || msg.length() == 0)) return;
        // A Toast needs a thread with a Looper; on any other thread construction throws, and the
        // error is only printed here.
        try {
            Toast toast = makeToast(context, msg, duration, gravity, dashHeight);
            toast.show();
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }
    
    /**
     * Builds the toast without showing it, so a caller can change it first. The text goes into the
     * layout's view with id message.
     */
    public static Toast makeToast(Context cxt, CharSequence msg, int duration, int gravity, int dashHeight) {
        CharSequence text = msg;
        LayoutInflater inflate = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.cl_transient_notification, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);
        
        Toast result = new Toast(cxt);
        result.setView(v);
        // dashHeight is the y offset from the gravity edge, and the x offset is 0.
        result.setGravity(gravity, 0, dashHeight);
        // Any other duration falls back to short; for example, 3000 becomes LENGTH_SHORT, because
        // Toast accepts only these two values.
        result.setDuration((duration == Toast.LENGTH_LONG || duration == Toast.LENGTH_SHORT) ? duration : Toast.LENGTH_SHORT);
        return result;
    }

    // The other names callers give to the same toast.

    public static void show(Context context, CharSequence msg) {
        // From here on, aliases that differ only by name: the CharSequence forms show short text,
        // and the int forms look up a string resource first.
        showToast(context, msg);
    }

    public static void show(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showText(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showText(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showMessage(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showMessage(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showError(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showError(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showErrorToast(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showErrorToast(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showHint(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showHint(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showInfo(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showInfo(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showLoadingToast(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showLoadingToast(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showNotice(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showNotice(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showNoticeToast(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showNoticeToast(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showShort(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showShort(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showShortToast(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showShortToast(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showSuccess(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showSuccess(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showTip(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showTip(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showToastMessage(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showToastMessage(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showToastText(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showToastText(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showTextToast(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showTextToast(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showToastTip(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showToastTip(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showWarning(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showWarning(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showAlert(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showAlert(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    /**
     * d is one more alias for the short toast.
     */
    public static void d(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void d(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    /**
     * Aliases that take only a string resource id.
     */
    public static void showRes(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showResource(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showTextRes(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showToastRes(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showMessageRes(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showResToast(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    public static void showErrorRes(Context context, int messageResId) {
        showToast(context, messageResId);
    }

    /**
     * Long-duration aliases; ignoreEmpty stays false.
     */
    public static void showLong(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLongMessage(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, CharSequence msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * The only alias that passes ignoreEmpty on.
     */
    public static void showTextWithOption(Context context, CharSequence msg, boolean ignoreEmpty) {
        showToast(context, msg, ignoreEmpty);
    }

    /** The toast for an action that needs the network when there is none. */
    public static void showNoNetwork(Context context) {
        // Uses the library's message_no_network string.
        showToast(context, R.string.message_no_network);
    }

    public static void showNoNetworkToast(Context context) {
        showNoNetwork(context);
    }

    public static void showNetworkError(Context context) {
        showNoNetwork(context);
    }

    public static void showNetworkUnavailable(Context context) {
        showNoNetwork(context);
    }

    /**
     * This context-only overload shows the no-network message, not a caller's text.
     */
    public static void showToast(Context context) {
        showNoNetwork(context);
    }
}
