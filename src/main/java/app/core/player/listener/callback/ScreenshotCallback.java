package app.core.player.listener.callback;

import android.graphics.Bitmap;

/** Receives the frame a player took as a screenshot. */
public interface ScreenshotCallback {
    void onScreenshot(Bitmap bitmap);
}
