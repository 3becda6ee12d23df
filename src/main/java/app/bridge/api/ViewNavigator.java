/*
 * Declares one launch call taking an Activity, Fragment, extras Bundle and request code; DEFAULT
 * ignores it.
 */
package app.bridge.api;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface ViewNavigator {

    void launchView(Activity activity, Fragment fragment,
                   Bundle extras, int requestCode);

    ViewNavigator DEFAULT = new NoOpViewNavigator();

    class NoOpViewNavigator implements ViewNavigator {
        @Override public void launchView(Activity activity, Fragment fragment, Bundle extras, int requestCode) { /* no-op */ }
    }
}
