package app.main.base.ui.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/** Snapshot of a window's status bar: height, colour and whether its icons are dark (light mode). */
public class StatusBarInfo {
    public int height;
    public int color;
    public boolean lightMode;

    public StatusBarInfo(int height, int color, boolean lightMode) {
        this.height = height;
        this.color = color;
        this.lightMode = lightMode;
    }

    public int getHeight() {
        return height;
    }

    public int getColor() {
        return color;
    }

    public boolean isLightMode() {
        return lightMode;
    }

    /** Reads the current status bar of the activity's window; null when the activity has no window. */
    public static StatusBarInfo of(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        Window window = activity.getWindow();
        int height = 0;
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        int color = Build.VERSION.SDK_INT >= 21 ? window.getStatusBarColor() : 0;
        boolean light = Build.VERSION.SDK_INT >= 23
                && (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        return new StatusBarInfo(height, color, light);
    }
}
