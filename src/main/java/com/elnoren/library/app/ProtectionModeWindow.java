/*
 * Adds a full-screen opaque white view to the window manager as soon as it is constructed and
 * removes it in dismiss. The cover field is the only state, and it is null whenever no overlay is
 * showing. If the window service is missing, the overlay permission isn't granted on Android 6 and
 * later, or addView throws, the constructor leaves cover null and dismiss does nothing.
 */
package com.elnoren.library.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * While the app is in the background in protection mode, an opaque overlay covers the screen so
 * that the app's pages don't show through. It needs the overlay permission; without it nothing shows.
 */
public class ProtectionModeWindow {

    private final WindowManager windowManager;
    private View cover;

    public ProtectionModeWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Settings.canDrawOverlays exists only from Android 6, so older versions skip the
        // permission check.
        if (windowManager == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            return;
        }
        cover = new View(context.getApplicationContext());
        cover.setBackgroundColor(Color.WHITE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.OPAQUE);
        try {
            windowManager.addView(cover, params);
        } catch (RuntimeException e) {
            cover = null;
        }
    }

    public void dismiss() {
        if (cover != null) {
            try {
                windowManager.removeView(cover);
            } catch (RuntimeException ignored) {
            }
            // Cleared even if removeView failed, so a second dismiss doesn't try again.
            cover = null;
        }
    }
}
