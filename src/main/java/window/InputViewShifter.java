/*
 * Moves a view that was added through a WindowManager up when the soft keyboard would cover it,
 * then moves it back after the keyboard hides. register adds keyboardListener to
 * ActivityInterceptorRegistry. On a show event the view's bottom edge on screen is compared with
 * the screen height minus the keyboard height. If the view is covered, it is raised by the overlap
 * plus margin, and that amount is kept in shiftOffset. On a hide event restoreTask is posted on
 * the main-thread handler 200 ms later and moves the view back down by shiftOffset. unregister
 * removes both the pending restore and the listener.
 */
package window;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import app.core.util.KeyboardUtils;
import app.lifecycle.ActivityInterceptorRegistry;
import app.speech.ScreenUtils;

/**
 * 软键盘弹起处理
 *
 */
public class InputViewShifter {

    public WindowManager windowManager;

    public View targetView;

    public int margin;

    /**
     * How far the view is currently raised, in pixels. Zero means not shifted, and restoreLayout
     * does nothing then.
     */
    public int shiftOffset;

    public Handler handler;

    public ShiftCallback callback;

    public InputViewShifter(WindowManager windowManager, View targetView) {
        this.windowManager = windowManager;
        this.targetView = targetView;
        // The default gap kept between the view and the top of the keyboard is 20dp, converted to
        // pixels. setMargin can replace it.
        margin = ScreenUtils.dpToPx(targetView.getContext(), 20f);
        handler = new Handler(Looper.getMainLooper());
    }

    public KeyboardUtils.ActivityCallback keyboardListener = new KeyboardUtils.ActivityCallback() {

        @Override
        public boolean onKeyboardChanged(Activity activity, boolean isShowing, int height) {
            InputViewShifter.this.onKeyboardChanged(activity, isShowing, height);
            return false;
        }
    };

    public void register() {
        ActivityInterceptorRegistry.getInstance().addListener(keyboardListener);
    }

    public void unregister() {
        handler.removeCallbacksAndMessages(null);
        ActivityInterceptorRegistry.getInstance().removeListener(keyboardListener);
    }

    private void onKeyboardChanged(Activity activity, boolean isShowing, int height) {
        if (isShowing) {
            // Cancels a pending restore, so hiding and showing the keyboard again within 200 ms
            // does not move the view down after it has just been placed.
            handler.removeCallbacks(restoreTask);
            if (callback != null) {
                callback.onBeforeShift(activity, this, isShowing, height);
            }
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            // Example: a view with top 1500 and height 300 has bottom 1800. A screen of 2000 with
            // an 800 keyboard leaves 1200 visible. The overlap is 600, and with a 60 px margin the
            // view moves up 660, to 840 minus the status bar height.
            int viewBottom = location[1] + targetView.getHeight();
            int screenBottom = ScreenUtils.getScreenHeightPixels(targetView.getContext()) - height;
            if (viewBottom > screenBottom) {
                int windowOffset = viewBottom - screenBottom;
                int offset = windowOffset + margin;
                // The cast requires the view to have been added through a WindowManager. The
                // status bar height is subtracted to turn the screen coordinate from
                // getLocationOnScreen into the window's params.y.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) targetView.getLayoutParams();
                params.y = location[1] - offset - ScreenUtils.getStatusBarHeight(targetView.getContext());
                windowManager.updateViewLayout(targetView, params);
                // Replaced rather than added to, so restoreLayout moves the view back only by the
                // latest shift.
                shiftOffset = offset;
            }
            if (callback != null) {
                callback.onAfterShift(activity, this, isShowing, height);
            }
        } else {
            scheduleRestore(200);
        }
    }

    private void scheduleRestore(long delay) {
        handler.removeCallbacks(restoreTask);
        handler.postDelayed(restoreTask, delay);
    }

    public Runnable restoreTask = new Runnable() {
        @Override
        public void run() {
            restoreLayout();
        }
    };

    private void restoreLayout() {
        if (shiftOffset > 0) {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) targetView.getLayoutParams();
            // Adds the offset to where the view is now, not to a saved position. Clearing
            // shiftOffset afterwards makes a second restore do nothing.
            params.y = location[1] + shiftOffset - ScreenUtils.getStatusBarHeight(targetView.getContext());
            windowManager.updateViewLayout(targetView, params);
            shiftOffset = 0;
        }
    }

    /**
     * Makes a pending or later restore do nothing, because restoreLayout only acts while
     * shiftOffset is positive.
     */
    public void resetOffset() {
        shiftOffset = 0;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setCallback(ShiftCallback callback) {
        this.callback = callback;
    }

    public interface ShiftCallback {

        void onAfterShift(Activity activity, InputViewShifter shifter, boolean isShowing, int height);

        void onBeforeShift(Activity activity, InputViewShifter shifter, boolean isShowing, int height);
    }
}
