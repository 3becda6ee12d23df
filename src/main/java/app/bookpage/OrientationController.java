/*
 * Turns raw device tilt angles into requested screen orientations while the system auto-rotate
 * setting is on, and reports each change to a callback. Each angle is mapped to portrait,
 * landscape or reverse landscape by fixed bands, and a request is made only when it differs from
 * the current one.
 */
package app.bookpage;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * 监听屏幕横竖屏切换
 */
public class OrientationController extends OrientationEventListener {
    /**
     * Must be set through setCallback before events arrive, since it is called without a null
     * check.
     */
    public OrientationCallback callback;
    public Activity activity;

    public OrientationController(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    /**
     * 判断屏幕是否允许自动旋转
     */
    private boolean isAutoRotateEnabled() {
        boolean enable = false;
        try {
            // A value of 1 means auto-rotate is on; a missing setting counts as off, so the
            // controller then ignores all tilt.
            enable = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
        }
        return enable;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (!isAutoRotateEnabled()) {
            return;
        }
        // This is a Configuration orientation constant; only the portrait check compares it, with
        // the request constant of the same value. The landscape checks read the requested one.
        int ori = activity.getResources().getConfiguration().orientation;
        // Bands: below 45 or above 315 is portrait, 226 to 314 is landscape, 46 to 134 is reverse
        // landscape; 45, 135 to 225 and exactly 315 change nothing, while 270, for example,
        // requests landscape.
        if (orientation == ORIENTATION_UNKNOWN) {
            //手机平放时，检测不到有效的角度
            return;
        } else if ((orientation >= 0 && orientation < 45) || orientation > 315) {
            //竖屏
            if (ori != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                callback.applyOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (orientation > 225 && orientation < 315) {
            //横屏
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                callback.applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (orientation > 45 && orientation < 135) {
            //反向横屏
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                // Reverse landscape is reported to the callback as plain landscape, so the
                // callback gets one value for both sideways poses.
                callback.applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    public void setCallback(OrientationCallback callback) {
        this.callback = callback;
    }

    public interface OrientationCallback {
        void applyOrientation(int orientation);
    }
}
