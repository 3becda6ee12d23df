package app.launcher;

import android.app.Activity;

/** Opens screens another module provides, for a result (registered at start in LauncherRegistry). */
public interface ActivityLauncher {

    /** Opens the topic picker; the pick comes back to the activity under requestCode. */
    void startTopicSelect(Activity activity, int requestCode);
}
