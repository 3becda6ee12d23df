package reader.bitmap;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The readers' status bar: a translucent bar the pages run under (then the tool bars keep a
 * placeholder of the bar's height), light or dark bar icons, and screen sizes.
 */
public class StatusBarUtils {

    private static boolean translucent;

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Lets the window draw under a translucent status bar; true when that was applied. */
    public static boolean applyTransparent(Activity activity, boolean transparent) {
        if (!isSupported() || activity == null) {
            return false;
        }
        Window window = activity.getWindow();
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        translucent = transparent;
        return true;
    }

    /**
     * The EPUB reader's window: before the content is set the bar turns translucent; once the window
     * has focus the page keeps running under it.
     */
    public static void setupWindow(Activity activity, ViewModel viewModel, boolean beforeContent) {
        if (beforeContent) {
            applyTransparent(activity, true);
            return;
        }
        if (activity != null && translucent) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decor.setSystemUiVisibility(flags);
        }
    }

    /** Dark bar icons on a light page (light true), light icons on the night background. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static boolean isImmersiveMode() {
        return translucent;
    }

    public static boolean isStatusBarTranslucent() {
        return translucent;
    }

    public static boolean isTranslucentStatusBar() {
        return translucent;
    }

    public static boolean hasStatusBarOffset(Context context) {
        return translucent;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return dpToPx(context, 24);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
