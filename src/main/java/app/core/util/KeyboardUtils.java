package app.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view, and tells an activity's listeners when the
 * keyboard appears or goes away (and how tall it is), judged from how much of the window it
 * covers.
 */
public class KeyboardUtils {

    /** Told when the keyboard of an activity is shown or hidden; true consumes the event. */
    public interface ActivityCallback {
        boolean onKeyboardChanged(Activity activity, boolean shown, int keyboardHeight);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        hideSoftInput(view);
    }

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hideKeyboard(Activity activity, View view) {
        hideSoftInput(view != null ? view : activity.getCurrentFocus());
    }

    public static void hide(View view) {
        hideSoftInput(view);
    }

    public static void hideDelayed(final View view, long delayMillis) {
        if (view != null) {
            view.postDelayed(() -> hideSoftInput(view), delayMillis);
        }
    }

    /** Focuses the view and opens the keyboard for it. */
    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }

    public static void showKeyboard(Activity activity, View view) {
        showSoftInput(view);
    }

    /** The height the keyboard covers at the bottom of the activity's window, 0 when hidden. */
    public static int getKeyboardHeight(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int covered = root.getRootView().getHeight() - visible.bottom;
        // Less than an eighth of the window is a navigation bar, not a keyboard.
        return covered > root.getRootView().getHeight() / 8 ? covered : 0;
    }

    public static boolean isShowing(Activity activity) {
        return activity != null && getKeyboardHeight(activity) > 0;
    }

    public static boolean isKeyboardShown(Activity activity) {
        return isShowing(activity);
    }

    /**
     * Calls the callback each time the keyboard of the activity is shown, hidden or changes height,
     * until the activity's window goes away.
     */
    public static void registerActivityCallback(final Activity activity, final ActivityCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                int height = getKeyboardHeight(activity);
                if (height != lastHeight) {
                    boolean first = lastHeight < 0;
                    lastHeight = height;
                    if (!first || height > 0) {
                        callback.onKeyboardChanged(activity, height > 0, height);
                    }
                }
            }
        });
    }

    public static void addActivityCallback(Activity activity, ActivityCallback callback) {
        registerActivityCallback(activity, callback);
    }

    public static void addKeyboardListener(Activity activity, ActivityCallback callback) {
        registerActivityCallback(activity, callback);
    }

    public static void setKeyboardListener(Activity activity, ActivityCallback callback) {
        registerActivityCallback(activity, callback);
    }

    public static void observeKeyboard(Activity activity, ActivityCallback callback) {
        registerActivityCallback(activity, callback);
    }

    public static void observe(Activity activity, ActivityCallback callback) {
        registerActivityCallback(activity, callback);
    }
}
