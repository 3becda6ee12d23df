/*
 * Shows short, centered text toasts through one Toast held in a static field. The first message
 * creates it with a styled TextView. Later messages only replace that view's text and show it
 * again, so every message reuses the same Toast and its styling.
 */
package app.valsazo.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.base.ResourceUtils;
import app.net.http2.DisplayUtils;

public class ToastUtils2 {
    public static Toast toast;

    public static void showToast(Context context, int resId) {
        // The string is resolved with the caller's context, but the application context is what
        // reaches initToast if this call is the one that creates the toast.
        Context ctx = context.getApplicationContext();
        showToast(ctx, context.getString(resId));
    }

    public static void showNoNetworkToast(Context context) {
        // The message is looked up by resource name at run time rather than through a compiled R
        // id.
        int resId = ResourceUtils.getResourceId(context, "string", "message_no_network");
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        showToastMessage(context, message);
    }

    public static void showToastMessage(Context context, String text) {
        // The Toast keeps the context of whichever call created it first; later calls use their
        // context only to look up strings.
        if (toast == null) {
            initToast(context);
        }
        ((TextView) toast.getView()).setText(text);
        toast.show();
    }

    public static void initToast(Context context) {
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView tv = new TextView(context);
        // The background drawable is looked up by the name bg_toast.
        tv.setBackgroundResource(ResourceUtils.getResourceId(context, "drawable", "bg_toast"));
        tv.setTextSize(18);
        tv.setLineSpacing(1.4f, 1.2f);
        tv.setPadding(DisplayUtils.dp2px(context, 32), DisplayUtils.dp2px(context, 30), DisplayUtils.dp2px(
                context, 32), DisplayUtils.dp2px(context, 30));
        tv.setTextColor(Color.WHITE);
        // Width is capped at the screen width minus 80dp, so long text wraps inside margins;
        // padding is 32dp left and right and 30dp top and bottom.
        tv.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dp2px(context, 80));
        tv.setGravity(Gravity.CENTER);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
    }
}
