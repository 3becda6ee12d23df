package app.base.reader.bookpage.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows and hides the reader's top and bottom toolbars together; while they are hidden the
 * window is full screen, so the page fills it.
 */
public class ToolbarHelper {

    public Activity activity;
    public View topBar;
    public View bottomBar;
    public boolean showing;

    public ToolbarHelper(Activity activity, View topBar, View bottomBar) {
        this.activity = activity;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        showing = topBar.getVisibility() == View.VISIBLE;
    }

    public void show() {
        showing = true;
        refresh();
    }

    public void hide() {
        showing = false;
        refresh();
    }

    public boolean isShowing() {
        return showing;
    }

    /** Applies the shown or hidden state to both bars and the window again. */
    public void refresh() {
        int visibility = showing ? View.VISIBLE : View.GONE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
        if (showing) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
