package app.search.ui;

import android.view.View;

import app.core.util.KeyboardUtils;

/**
 * The keyboard helpers of KeyboardUtils under the name the chat and notice editors use, plus the
 * times the keyboard was last shown and hidden (editors ignore layout jumps right after either).
 */
public class KeyboardUtil extends KeyboardUtils {

    public static long keyboardShowTime;
    public static long keyboardHideTime;

    public static void show(View view) {
        showSoftInput(view);
    }

    /**
     * Focuses the view and opens the keyboard on it.
     */
    public static void requestInput(View view) {
        showSoftInput(view);
    }
}
