package base.lib.reader.engine;

import android.app.Activity;
import android.view.View;

import reader.bitmap.StatusBarUtils;

/**
 * Shows and hides the EPUB reader's menus (top tool bar and bottom bar) on taps. While they show,
 * the status bar is light unless the ready checker says the night page style is on.
 */
public class TouchMenuController {

    private final Activity activity;
    private final View topBar;
    private final View bottomBar;
    private ReadyChecker readyChecker;

    public TouchMenuController(Activity activity, View topBar, View bottomBar) {
        this.activity = activity;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
    }

    public void setReadyChecker(ReadyChecker readyChecker) {
        this.readyChecker = readyChecker;
    }

    public boolean isShowing() {
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    public void show() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        StatusBarUtils.setLightStatusBar(activity, readyChecker == null || !readyChecker.isReady());
    }

    public void hideAll() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    public void toggle() {
        if (isShowing()) {
            hideAll();
        } else {
            show();
        }
    }

    public interface ReadyChecker {
        boolean isReady();
    }
}
