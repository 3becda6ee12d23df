/*
 * Sets a window's status bar colour and icon shade, and optionally FLAG_SECURE. Every overload
 * funnels into the three-argument setColor. The forms taking a protection level first set or clear
 * FLAG_SECURE, then colour the bar, and the Activity forms apply a white bar with dark icons.
 * getStatusBarHeight reads the platform's status_bar_height dimension on its own.
 */
package app.net.http2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.lifecycle.Countable;

/**
 * Status bar colour and icon mode. With a protection level above 0 (pages protected from leaking)
 * the window is also marked secure, so its content is kept out of screenshots and recents.
 */
public class StatusBarUtil {

    /** lightMode: dark icons, for a light bar colour. */
    public static void setColor(Window window, int color, boolean lightMode) {
        // setStatusBarColor exists from Lollipop on, so older systems and a null window return
        // without any change.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The bar colour is only drawn when the window draws the system bar backgrounds and is not
        // translucent, hence both flag changes before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Read-modify-write keeps the other system UI flags; only the light-bar bit is set or
            // cleared, and that bit exists from Marshmallow on.
            int flags = decor.getSystemUiVisibility();
            if (lightMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void setColor(Window window, int protectionLevel, int color, boolean lightMode) {
        applyProtection(window, protectionLevel);
        setColor(window, color, lightMode);
    }

    public static void setStatusBarColor(Window window, int color, boolean lightMode) {
        setColor(window, color, lightMode);
    }

    public static void setStatusBarColor(Window window, int protectionLevel, int color, boolean lightMode) {
        setColor(window, protectionLevel, color, lightMode);
    }

    public static void setStatusBarColor(Window window, Countable protection, int color, boolean lightMode) {
        // A null Countable counts as level 0, which clears FLAG_SECURE; a count of 2, say, sets
        // it.
        setColor(window, protection != null ? protection.getCount() : 0, color, lightMode);
    }

    public static void setStatusBar(Window window, int color, boolean lightMode) {
        setColor(window, color, lightMode);
    }

    public static void setStatusBar(Window window, int protectionLevel, int color, boolean lightMode) {
        setColor(window, protectionLevel, color, lightMode);
    }

    /** The default bar: white with dark icons. */
    public static void initStatusBar(Window window) {
        setColor(window, Color.WHITE, true);
    }

    public static void setStatusBar(Activity activity) {
        initStatusBar(activity.getWindow());
    }

    public static void apply(Activity activity) {
        initStatusBar(activity.getWindow());
    }

    public static void setup(Activity activity) {
        initStatusBar(activity.getWindow());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not found, and the height is then 0
        // pixels.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static void applyProtection(Window window, int protectionLevel) {
        if (window == null) {
            return;
        }
        // Any level above 0 sets the flag; 0 or a negative level clears it, so one call also
        // undoes an earlier protected setting.
        if (protectionLevel > 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
