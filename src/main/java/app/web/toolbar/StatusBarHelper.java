package app.web.toolbar;

import android.view.Window;

import app.lifecycle.AppManager;
import app.net.http2.StatusBarUtil;

/**
 * 状态栏相关
 */

public class StatusBarHelper {

    /**
     * Set default status bar
     */
    public void applyDefaultStatusBar(Window win) {
        // Both branches fall back to 0xFFF35D4C; with a status bar theme, that theme is passed
        // first and the color follows it.
        if (AppManager.getInstance().useStatusBarTheme()) {
            StatusBarUtil.setColor(win, AppManager.getInstance().getStatusBarTheme(), 0xFFF35D4C, false);
        } else {
            StatusBarUtil.setColor(win, 0xFFF35D4C, false);
        }
    }

    /**
     * Set status bar color
     */
    public void applyStatusBar(Window win, int color) {
        // Same theme split as the default, but with the caller's color and the last flag true
        // instead of false.
        if (AppManager.getInstance().useStatusBarTheme()) {
            StatusBarUtil.setColor(win, AppManager.getInstance().getStatusBarTheme(), color, true);
        } else {
            StatusBarUtil.setColor(win, color, true);
        }
    }

}
