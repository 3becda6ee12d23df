package app.lifecycle.statusbar;

import android.app.Activity;
import android.view.View;

import app.main.core.lifecycle.helper.AddedChecker;
import app.web.toolbar.StatusBarHelper;

/**
 * The status bar and swipe-back settings of one screen.
 */
public class StatusBarConfig {

    private final Activity activity;

    public StatusBarConfig(Activity activity) {
        this.activity = activity;
    }

    /** Whether the screen closes by swiping from its edge. */
    public StatusBarConfig setEnabled(boolean enabled) {
        StatusBarHelper.initSwipeBack(activity).setSwipeEnabled(enabled);
        return this;
    }

    /** Asked before a swipe closes the screen; true keeps it open. */
    public StatusBarConfig setChecker(AddedChecker checker) {
        StatusBarHelper.initSwipeBack(activity).setChecker(checker);
        return this;
    }

    public StatusBarConfig addChecker(AddedChecker checker) {
        return setChecker(checker);
    }

    /** lightMode: dark status bar icons, for a light bar. */
    public StatusBarConfig setLightMode(boolean lightMode) {
        if (activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return this;
    }

    /** darkMode: dark status bar icons. */
    public StatusBarConfig setDarkMode(boolean darkMode) {
        return setLightMode(darkMode);
    }
}
