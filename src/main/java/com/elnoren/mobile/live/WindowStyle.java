package com.elnoren.mobile.live;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Size of the live player window: NORMAL (in the page) or LARGE (full screen). with(activity) styles the
 * activity's status bar for the live screens.
 */
public enum WindowStyle {
    NORMAL, LARGE;

    public static StatusBar with(Activity activity) {
        return new StatusBar(activity);
    }

    public static class StatusBar {
        private final Activity activity;

        StatusBar(Activity activity) {
            this.activity = activity;
        }

        /**
         * Dark icons on a light status bar when true, light icons otherwise.
         */
        public void apply(boolean darkIcons) {
            Window window = activity.getWindow();
            if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
