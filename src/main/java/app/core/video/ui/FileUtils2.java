/*
 * Adds a render view to a player container, choosing the layout params class that container needs
 * and centring the view.
 */
package app.core.video.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.common.PlayerState;

/**
 * Places a video render view in its container: centred, filling it while the orientation follows the sensor.
 */
public class FileUtils2 {

    public static void addView(ViewGroup parent, View view) {
        // Wrap content unless the orientation is ORIENTATION_AUTO, which gives match parent in
        // both directions.
        int size = PlayerState.getScreenOrientation() != PlayerState.ORIENTATION_AUTO
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            parent.addView(view, params);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            parent.addView(view, params);
        }
    }
}
