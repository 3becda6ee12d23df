/*
 * Declares two launch calls with identical parameters, an Activity, Fragment, extras Bundle and
 * request code, one for video and one for video detail; DEFAULT ignores both, so no screen starts.
 */
package app.bridge.api;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface VideoNavigator {

    void launchVideo(Activity activity, Fragment fragment,
                    Bundle extras, int requestCode);

    void launchVideoDetail(Activity activity, Fragment fragment,
                          Bundle extras, int requestCode);

    VideoNavigator DEFAULT = new NoOpVideoNavigator();

    class NoOpVideoNavigator implements VideoNavigator {
        @Override public void launchVideo(Activity activity, Fragment fragment, Bundle extras, int requestCode) { /* no-op */ }
        @Override public void launchVideoDetail(Activity activity, Fragment fragment, Bundle extras, int requestCode) { /* no-op */ }
    }
}
