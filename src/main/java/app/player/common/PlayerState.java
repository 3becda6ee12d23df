/*
 * Holds process-wide player UI state in static fields: the display mode, the requested screen
 * orientation, and whether the controls and the settings panel are shown. The show, hide and set
 * methods only write these fields, so every caller sees the last value written. Nothing here
 * checks that a value is one of the constants or synchronizes access between threads.
 */
package app.player.common;

public class PlayerState {

    public static final int ORIENTATION_AUTO = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIT = 1;
    public static final int MODE_STRETCH = 2;
    /**
     * The mode values are not consecutive (CROP is 4 and OFFSET is -4), so compare against these
     * constants rather than by range.
     */
    public static final int MODE_CROP = 4;
    public static final int MODE_OFFSET = -4;
    public static int displayMode = 0;
    /**
     * VideoRenderWrapper.getRenderLayoutSize reads this value to size the render view.
     */
    public static int screenOrientation = ORIENTATION_AUTO;
    public static boolean controlsVisible = false;
    public static boolean settingsVisible = false;

    public static void hideControls() {
        controlsVisible = false;
    }

    public static void hideSettings() {
        settingsVisible = false;
    }

    public static void showControls() {
        controlsVisible = true;
    }

    public static void showSettings() {
        settingsVisible = true;
    }

    public static int getDisplayMode() {
        return displayMode;
    }

    public static int getScreenOrientation() {
        return screenOrientation;
    }

    public static boolean isControlsVisible() {
        return controlsVisible;
    }

    public static boolean isSettingsVisible() {
        return settingsVisible;
    }

    public static void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public static void setScreenOrientation(int mode) {
        screenOrientation = mode;
    }
}
