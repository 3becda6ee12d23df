/*
 * Asks the activity for a screen orientation in two ways: from toggleOrientation, or, after
 * setEnabled(true), from the device angle that an OrientationEventListener reports. Both paths go
 * through setOrientation, which skips a request equal to the current one. releaseListener stops
 * the sensor callbacks just as setEnabled(false) does.
 */
package app.core.player.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;
import android.view.View;

/**
 * Turns a video screen between portrait and landscape: on request (toggleOrientation), and, while
 * enabled, when the device is turned.
 */
public class OrientationHelper {

    private final Activity activity;
    private final OrientationEventListener listener;

    public OrientationHelper(final Activity activity, View player) {
        this.activity = activity;
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Reported when the device lies flat, so no angle can be judged.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Angles are degrees clockwise from upright: 60-120 gives reverse landscape,
                // 240-300 landscape, and under 30 or over 330 portrait. Angles in the gaps, such
                // as 45 or 180, leave the orientation as it is.
                if (orientation > 60 && orientation < 120) {
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (orientation > 240 && orientation < 300) {
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation < 30 || orientation > 330) {
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            listener.enable();
        } else {
            listener.disable();
        }
    }

    /** Portrait becomes landscape, anything else portrait. */
    public void toggleOrientation() {
        // Either landscape value turns to portrait; every other requested value, unspecified
        // included, turns to landscape.
        int current = activity.getRequestedOrientation();
        boolean landscape = current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || current == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        setOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** The orientation the screen is asked to keep (an ActivityInfo.SCREEN_ORIENTATION_ value). */
    public int getScreenType() {
        return activity.getRequestedOrientation();
    }

    public void releaseListener() {
        listener.disable();
    }

    private void setOrientation(int orientation) {
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
